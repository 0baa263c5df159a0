package com.tencent.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.apollo.ApolloVoiceConfig;
import com.tencent.gles.GLThread;
import com.tencent.jni.JNIInterface;
import com.tencent.jni.MonitorReport;
import com.tencent.util.BaseResUtill;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.MyRenderer;

import java.util.List;

/**
 * The game's main screen: a RelativeLayout holding the engine's GL view, with the engine's native
 * views (edit boxes, buttons, web and video views) laid over it. It hands JNIInterface and the
 * assets to the engine and tells it of pause, resume and destroy.
 */
public class ActivityMain extends Activity implements SensorEventListener {
	/** The push notification's parameter that the app was started with. */
	public static final String KEY_XG_START_PARAM = "KEY_XG_START_PARAM";
	/** Signal type of Wi-Fi for GLThread.ufoOnWirelessSignalChanged; 1 is the mobile network. */
	private static final int SIGNAL_TYPE_WIFI = 2;

	private RelativeLayout mLayout;
	private Cocos2dxGLSurfaceView mGLSurfaceView;
	private MyRenderer mRenderer;
	private JNIInterface mJNIInterface;
	private ResHandler mResHandler;
	private boolean mHasReadFromAssets;
	private BroadcastReceiver mWifiSignalReceiver;
	/** Set by the engine: pause and resume then leave it running. */
	private boolean mKeepHandleOnPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseResUtill.sSdcardPath = getExternalFilesDir(null).getPath();

		mLayout = new RelativeLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		mRenderer = new MyRenderer();
		mGLSurfaceView.setRenderer(mRenderer);
		mLayout.addView(mGLSurfaceView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(mLayout);

		mJNIInterface = new JNIInterface(this);
		// The engine's network reports (MonitorReport) need the app's context, which only Java has.
		MonitorReport.setContext(getApplicationContext());
		// The voice engine reads its settings (ApolloVoiceConfig.JSONCfg) from the assets.
		ApolloVoiceConfig.SetContext(getApplicationContext());
		// The engine answers whether it reads its resources from the assets itself; then only the
		// configuration is copied to the storage path.
		mHasReadFromAssets = GLThread.ufoAndroidSetAasset(getAssets());
		mResHandler = new ResHandler(this, mHasReadFromAssets);
		GLThread.ufoInit(mJNIInterface);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mKeepHandleOnPause) {
			mGLSurfaceView.onResume();
			mRenderer.handleOnResume();
		}
	}

	@Override
	protected void onPause() {
		if (!mKeepHandleOnPause) {
			mRenderer.handleOnPause();
			mGLSurfaceView.onPause();
		}
		super.onPause();
	}

	/** A new start of the running game (a notification, the hall): the engine reads its options. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		GLThread.ufoHandleLaunchOptions();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			GLThread.ufoGetFocus();
		} else {
			GLThread.ufoLostFocus();
		}
	}

	/** Keys go to the engine; it answers Back itself, so Back does not close the game here. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		GLThread.ufoOnKeysDown(keyCode);
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		GLThread.ufoOnKeysUp(keyCode);
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		GLThread.ufoContextDestroy();
		super.onDestroy();
	}

	/**
	 * The number of activities in the task on top, e.g. 2 when ActivityMain runs under
	 * WebCallActivity.
	 */
	public static int getActivityNum(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks.isEmpty() ? 0 : tasks.get(0).numActivities;
	}

	public void startCopyRes(boolean shouldShowProgress, boolean forceCopy) {
		mResHandler.startCopyRes(shouldShowProgress, forceCopy);
	}

	public String getXGStartParam() {
		String param = getIntent().getStringExtra(KEY_XG_START_PARAM);
		if (null == param)
			return "";
		return param;
	}

	public boolean hasReadFromAssets() {
		return mHasReadFromAssets;
	}

	/**
	 * Reports the Wi-Fi signal to the engine as level 0 (strongest) to 5 (weakest), the scale of
	 * the mobile signal.
	 */
	public void registerWifiSignalChangedReceiver() {
		if (mWifiSignalReceiver == null) {
			mWifiSignalReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE);
					GLThread.ufoOnWirelessSignalChanged(SIGNAL_TYPE_WIFI,
							5 - WifiManager.calculateSignalLevel(rssi, 6));
				}
			};
			registerReceiver(mWifiSignalReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
		}
	}

	public void unregisterWifiSignalChangedReceiver() {
		if (mWifiSignalReceiver != null) {
			unregisterReceiver(mWifiSignalReceiver);
			mWifiSignalReceiver = null;
		}
	}

	public void setAccelerometer(boolean enabled) {
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (enabled) {
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		} else {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		GLThread.ufoOnAccelerometer(event.values[0], event.values[1], event.values[2], event.timestamp);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setKeepHandleOnPause(boolean isKeep) {
		mKeepHandleOnPause = isKeep;
	}

	public void setMultiTouchEnabled(boolean enabled) {
		mGLSurfaceView.setMultiTouchEnabled(enabled);
	}

	/** Lays the views over the GL view out again, e.g. after an edit box moved on to the next. */
	public void requesSubViewLayout() {
		mLayout.requestLayout();
	}

	public void addView(View view, RelativeLayout.LayoutParams layoutParams) {
		mLayout.addView(view, layoutParams);
	}

	public void removeView(View view) {
		mLayout.removeView(view);
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	public JNIInterface getJNIInterface() {
		return mJNIInterface;
	}
}
