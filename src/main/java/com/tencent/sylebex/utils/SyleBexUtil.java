/*
 * Static helpers called from the Unity side, each reaching the system through
 * UnityPlayer.currentActivity, which must be set. Process-wide state lives in static fields: one
 * media player shared by PlayVideo and IsPlayingVideo, a notification scheduler created on first
 * use, a battery receiver that is registered and unregistered as a pair, and a memory snapshot
 * that UpdateMemInfo refreshes and the Pss getters only read. Work that starts activities or
 * touches the player is posted to the UI thread.
 */
package com.tencent.sylebex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.qqgame.qqTexaswvga.ICallback;
import com.tencent.sylebex.device.BatteryChangedReceiver;
import com.tencent.sylebex.push.NotificationScheduler;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Random;

public class SyleBexUtil {
	/**
	 * Selector values for GetApnInfo: 0 asks for an id and 1 for a name; any other value leaves
	 * the result "UNKNOWN".
	 */
	private static final int APN_ID = 0;
	private static final int APN_NAME = 1;
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private static NotificationScheduler notificationCenter;
	private static BatteryChangedReceiver batteryChangedReceiver = new BatteryChangedReceiver();
	private static ZGameMediaPlayer mMediaPlayer = new ZGameMediaPlayer();
	/**
	 * Filled only by UpdateMemInfo, so until the first call the Pss getters return zero.
	 */
	static Debug.MemoryInfo ms_memoryInfo = new Debug.MemoryInfo();
 
	/**
	 * Does nothing when there is no current activity; otherwise it asks the system to open the
	 * file as an APK package in a new task.
	 */
	public static void InstallApk(final String path) {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("UnityJava", "Call Intent Begin");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
					activity.startActivity(intent);
					Log.i("UnityJava", "Call Intent End");
				}
			});
		}
	}
	
	/**
	 * A request made while a video is already playing is ignored rather than queued; playback
	 * errors are only printed here.
	 */
	public static void PlayVideo(final String video_path, final ICallback callback) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mMediaPlayer.IsPlaying() == false) {
					try {
						mMediaPlayer.Play(video_path, callback);
					} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public static boolean IsPlayingVideo() {
		return mMediaPlayer.IsPlaying();
	}
	
	/**
	 * Returns the SIM subscriber id when the telephony service provides one; otherwise it returns
	 * a string of random digits seeded from the current time.
	 */
	public static String GetDeviceIMEI() {
		Log.i("UnityJava","***Call GetDeviceIMEI Begin****");
		StringBuffer strBufferIMSI = new StringBuffer("");
		
		TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String strIMSI = telephonyManager.getSubscriberId();
			if (strIMSI != null) {
				strBufferIMSI.append(strIMSI);
			}
		}
		
		// 没有 IMSI 时生成一个 16 位的随机数字串
		if (strBufferIMSI.length() == 0) {
			Random random = new Random(System.currentTimeMillis());
			DecimalFormat decimalFormat = new DecimalFormat("0");
			// The remainder is taken in float arithmetic, so the random long is first rounded to
			// float precision. Its absolute value is formatted without decimals, and the loop
			// below left-pads it with zeros; a 15-digit result gains one leading "0" to reach 16.
			float randomFloat = Math.abs(random.nextLong() % 10000000000000000f);
			strBufferIMSI.append(decimalFormat.format(randomFloat));

			for (int i = strBufferIMSI.length(); i < 16; i++) {
				strBufferIMSI.insert(0, '0');
			}
		}

		
		Log.i("UnityJava","***Call GetDeviceIMEI End****" + strBufferIMSI.toString());
		return strBufferIMSI.toString();
	}
	
	/**
	 * Takes a fresh snapshot of this process's memory use in kilobytes; the three Pss getters read
	 * that snapshot without refreshing it, so call this first.
	 */
	public static void UpdateMemInfo() {
		Log.i("Unity","getMemoryInfo");
		Debug.getMemoryInfo(ms_memoryInfo);
	}
	
    public static int GetTotalPssMemory() {
        Log.i("Unity", "getTotalPss: " + ms_memoryInfo.getTotalPss());
        return ms_memoryInfo.getTotalPss();
    }
    
    public static int GetOtherPssMemory() {
        return ms_memoryInfo.otherPss;
    }
    
    public static int GetNativePssMemory() {
        return ms_memoryInfo.nativePss;
    }

    /**
     * Both battery getters read static fields kept by BatteryChangedReceiver; no system query is
     * made here.
     */
    public static int GetBatteryState() {
    	return BatteryChangedReceiver.ms_state;
    }
    
    public static int GetBatteryLevel() {
    	return BatteryChangedReceiver.ms_level;
    }
    
    /**
     * Three paths. With Wi-Fi enabled and connected, it returns the access point's BSSID for
     * APN_ID or its SSID for APN_NAME. Otherwise, below API 14, it reads the _id or name column of
     * the preferred APN row from the telephony provider. Otherwise it returns the active network's
     * extra info in lower case, ignoring the selector. Anything not found stays "UNKNOWN".
     */
    public static String GetApnInfo(int apnInfo) {
		String strReturned = "UNKNOWN";
		Activity mActivity = UnityPlayer.currentActivity;
		WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		boolean isWifiConnected = false;
		if (wifiManager.isWifiEnabled()) {
			ConnectivityManager connManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			isWifiConnected = mWifi.isConnected();
		}
		if (isWifiConnected) {
			try {
				if (wifiManager != null) {
					if (apnInfo == APN_ID) {
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if (wifiInfo != null) {
							strReturned = wifiInfo.getBSSID();
						}
					} else if (apnInfo == APN_NAME) {
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if (wifiInfo != null) {
							strReturned = wifiManager.getConnectionInfo().getSSID();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("GetApnInfo3", "Exception happened!");
			}
		} else {
			// Build.VERSION.SDK holds the API level as a string, so it is parsed before the
			// comparison.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				ContentResolver resolver = mActivity.getContentResolver();
				try {
					Cursor cr = resolver.query(PREFERRED_APN_URI, null, null, null, null);
					if (cr != null) {
						if (cr.getCount() == 0) {
							// An empty cursor is closed and returns early.
							cr.close();
							return strReturned;
						} else {
							cr.moveToFirst();
						}
						if (apnInfo == APN_ID) {
							strReturned = cr.getString(cr.getColumnIndex("_id"));
						} else if (apnInfo == APN_NAME) {
							strReturned = cr.getString(cr.getColumnIndex("name"));
						}
						cr.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					Log.e("GetApnInfo1", "Exception happened!");
				}
			} else {
				try {
					ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					if (info != null) {
						String strName = info.getExtraInfo();
						if (strName != null) {
							strReturned = strName.toLowerCase();
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
					Log.e("GetApnInfo2", "Exception happened!");
				}
			}
		}
		Log.d("GetApnInfo", "apnInfo:"+ strReturned);
		return strReturned;
	}
    
	/**
	 * tDelay is passed on unchanged as the alarm's absolute wall-clock trigger time in epoch
	 * milliseconds, not as a delay.
	 */
	public static void ScheduleNotification(int nId, String strTitle, String strContent, String strParams, long tDelay) {
		if(notificationCenter == null) {
			notificationCenter = new NotificationScheduler(UnityPlayer.currentActivity);
		}
		notificationCenter.scheduleNotification(nId, strTitle, strContent, strParams, tDelay);
	}
	
	public static void UnscheduleNotification(int notificationId) {
		if(notificationCenter == null) {
			notificationCenter = new NotificationScheduler(UnityPlayer.currentActivity);
		}
		notificationCenter.unscheduleNotification(notificationId);
	}
	
	/**
	 * Casting both ints to long before multiplying keeps large volumes from overflowing int:
	 * 1,000,000 free blocks of 4096 bytes give 4,096,000,000, above the int maximum of
	 * 2,147,483,647.
	 */
	public static long GetAvailableSize(String path) {
		StatFs statFsInfo = new StatFs(path);
		statFsInfo.restat(path);
		//得到块的可用数量
		int nAvailableBlock = statFsInfo.getAvailableBlocks();
		//得到块的大小
		int nBlocSize = statFsInfo.getBlockSize();
		return (long)nAvailableBlock * (long)nBlocSize;
	}
	
	/**
	 * Same arithmetic over all blocks rather than only the available ones; a path that does not
	 * exist makes StatFs throw.
	 */
	public static long GetTotalSize(String path) {
		StatFs statFsInfo = new StatFs(path);
		statFsInfo.restat(path);
		//得到块的总数
		int nTotalBlocks = statFsInfo.getBlockCount();
		//得到块的大小
		int nBlocSize = statFsInfo.getBlockSize();
		return (long)nTotalBlocks * (long)nBlocSize;
	}
    
    /**
     * Registers on the current Unity activity. ACTION_BATTERY_CHANGED is sticky, so the receiver
     * gets the latest battery state right away instead of waiting for the next change.
     */
    public static void RegisterBatteryReceiver() {
    	Activity mActivity = UnityPlayer.currentActivity;
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    	if(batteryChangedReceiver != null) {
        	mActivity.registerReceiver(batteryChangedReceiver, filter);
        	Log.i("ApolloZGame", "RegisterBatteryReceiver");
    	}
    }
    
    /**
     * Must pair with RegisterBatteryReceiver on the same activity, because Android throws
     * IllegalArgumentException when asked to unregister a receiver that is not registered.
     */
    public static void UnRegisterBatteryReceiver() {
    	if(batteryChangedReceiver != null) {
        	Activity mActivity = UnityPlayer.currentActivity;
        	mActivity.unregisterReceiver(batteryChangedReceiver);
        	Log.i("ApolloZGame", "UnRegisterBatteryReceiver");
    	}
    }
    
    /**
     * 简述:启动 RestartService 并把自己的 packageName 传过去，然后退出当前进程，
     * 由 RestartService 重新启动应用。
     */
    @SuppressLint("NewApi")
	public static void RestartApplication() {
        Log.i("ApolloZGame", "RestartApplication");
    	UnityPlayer.currentActivity.runOnUiThread(
    			new Runnable() {
					@Override
					public void run() {
				        Activity mActivity = UnityPlayer.currentActivity;
				        Context mContext = mActivity.getApplicationContext();
				        Intent RestartServiceIntent = new Intent(mContext, RestartService.class);
				        RestartServiceIntent.putExtra("PackageName", mContext.getPackageName());
				        Log.i("RestartApplication", "before call startService");
				        mContext.startService(RestartServiceIntent);            
				        Log.i("RestartApplication", "after call startService");
				        // System.exit ends this process right after the start request. The
				        // START_REDELIVER_INTENT return in RestartService lets the system recreate
				        // the service with the same package name and relaunch the app through its
				        // redelivery branch.
				        System.exit(0);
					}
    			}
    	);
    }
    
	public static void ShareFile (String strFilePath) {
    	String strDialogTitle = "SyleBex-发送文件";
    	Activity mActivity = UnityPlayer.currentActivity;
    	Intent intentShare = new Intent(Intent.ACTION_SEND);
    	File fileWithinMyDir = new File(strFilePath);
    	if(fileWithinMyDir.exists())
    	{
    	    intentShare.setType("*/*");
    	    intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileWithinMyDir));
    	    if(strDialogTitle != null && !"".equals(strDialogTitle)) {
    	    	mActivity.startActivity(Intent.createChooser(intentShare, strDialogTitle));
    	    } else {
    	    	mActivity.startActivity(intentShare);
    	    }
    	}
    }
}
