package com.tencent.monitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects Statistic records and reports them in batches. One record in every {@link #getFrequency()}
 * is kept; kept records wait in a TwinBuffer until the count limit is reached or the interval has
 * passed since the last report, then they are formatted with Statistic.format and sent by HTTP POST,
 * on a worker thread, to the report address.
 * <p>
 * The report address is the application's meta-data {@link #META_REPORT_URL} (AndroidManifest.xml),
 * read when {@link #setContext(Context)} is called.
 */
public class AccessCollector {
	/** Name of the meta-data that holds the report address. */
	public static final String META_REPORT_URL = "com.tencent.monitor.REPORT_URL";

	private static final String TAG = "MONITOR";

	/** Connect and read timeout of one report, in milliseconds (tests shorten it). */
	static int sTimeout = 10000;

	/** The reporting application: its QUA, app id, release version and build. */
	public static class Client {
		private String qua;
		private int appId;
		private String version;
		private String build;

		public String getQUA() {
			return qua;
		}

		public void setQUA(String qua) {
			this.qua = qua;
		}

		public int getAppId() {
			return appId;
		}

		public void setAppId(int appId) {
			this.appId = appId;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getBuild() {
			return build;
		}

		public void setBuild(String build) {
			this.build = build;
		}
	}

	private static Context sContext;
	private static String sReportUrl;
	private static AccessCollector sInstance;

	/**
	 * Sets the context the network type and the report address are read from. With a null context
	 * records carry no APN and are dropped instead of sent.
	 */
	public static void setContext(Context context) {
		sContext = context == null ? null : context.getApplicationContext();
		sReportUrl = null;
		if (sContext != null) {
			try {
				ApplicationInfo info = sContext.getPackageManager().getApplicationInfo(
						sContext.getPackageName(), PackageManager.GET_META_DATA);
				if (info.metaData != null) {
					sReportUrl = info.metaData.getString(META_REPORT_URL);
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.w(TAG, "No package info: " + e);
			}
		}
	}

	public static synchronized AccessCollector getInstance() {
		if (sInstance == null) {
			sInstance = new AccessCollector();
		}
		return sInstance;
	}

	private final TwinBuffer<Statistic> mBuffer = new TwinBuffer<Statistic>();
	private final AtomicInteger mSampleCount = new AtomicInteger();
	private final ExecutorService mSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AccessCollector");
			t.setDaemon(true);
			return t;
		}
	});

	private volatile Client mClient;
	private volatile String mDevice;
	private volatile String mDeviceInfo;
	private volatile long mInterval = 60 * 1000;
	private volatile int mCountLimit = 10;
	private volatile int mFrequency = 1;
	private volatile long mLastReport = SystemClock.elapsedRealtime();

	private AccessCollector() {
	}

	public void setClient(Client client) {
		mClient = client;
	}

	/** Reads the device model and the system version that every record carries. */
	public void updateDeviceInfo() {
		mDevice = Build.MANUFACTURER + " " + Build.MODEL;
		mDeviceInfo = "Android " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT;
	}

	/** Longest time between reports while records are collected, in milliseconds. */
	public long getInterval() {
		return mInterval;
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	/** Number of buffered records that starts a report. */
	public int getCountLimit() {
		return mCountLimit;
	}

	public void setCountLimit(int countLimit) {
		mCountLimit = countLimit;
	}

	/** Sample rate: one record in every frequency records is kept (1 or less keeps all). */
	public int getFrequency() {
		return mFrequency;
	}

	public void setFrequency(int frequency) {
		mFrequency = frequency;
	}

	/**
	 * Obtains a record from the pool with the common fields filled: time stamp, app id, versions,
	 * QUA, APN and device info. Hand it to {@link #collect(Statistic)}.
	 */
	public Statistic create() {
		Client client = mClient;
		Statistic statistic = Statistic.obtain();
		statistic.setValue(Statistic.Timestamp, System.currentTimeMillis());
		statistic.setValue(Statistic.AppId, client.getAppId());
		statistic.setValue(Statistic.ReleaseVersion, client.getVersion());
		statistic.setValue(Statistic.Build, client.getBuild());
		statistic.setValue(Statistic.Qua, client.getQUA());
		statistic.setValue(Statistic.APN, getApn(sContext));
		statistic.setValue(Statistic.DType, mDevice);
		statistic.setValue(Statistic.ODetails, mDeviceInfo);
		return statistic;
	}

	/**
	 * Keeps the record if the sampling picks it, and reports the buffered records when the count
	 * limit is reached or the interval has passed. The record belongs to the collector afterwards.
	 */
	public void collect(Statistic statistic) {
		int frequency = mFrequency;
		if (frequency > 1 && (mSampleCount.getAndIncrement() & Integer.MAX_VALUE) % frequency != 0) {
			statistic.recycle();
			return;
		}

		int count = mBuffer.add(statistic);
		long now = SystemClock.elapsedRealtime();
		if (count >= mCountLimit || now - mLastReport >= mInterval) {
			mLastReport = now;
			report(mBuffer.exportAll(), sReportUrl);
		}
	}

	private void report(final ArrayList<Statistic> records, final String address) {
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String data = Statistic.format(records);
					if (data == null) {
						return;
					}
					if (address == null) {
						Log.w(TAG, "No report address (meta-data " + META_REPORT_URL + "), "
								+ records.size() + " records dropped");
						return;
					}
					post(address, data);
				} finally {
					for (Statistic statistic : records) {
						statistic.recycle();
					}
				}
			}
		});
	}

	private static void post(String address, String data) {
		HttpURLConnection conn = null;
		try {
			byte[] body = data.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(sTimeout);
			conn.setReadTimeout(sTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			Log.i(TAG, "Report sent, response " + conn.getResponseCode());
		} catch (IOException e) {
			Log.w(TAG, "Report failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String getApn(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
		return apn != null ? apn.toLowerCase(Locale.US) : "unknown";
	}
}
