/*
 * Turns telephony callbacks into a wireless-signal level from 0 to 5 and passes it to
 * GLThread.ufoOnWirelessSignalChanged, but only while WiFi is disabled. A dropped data connection
 * reports level 5 directly. Signal changes are graded only when an active network is connected or
 * connecting.
 */
package com.tencent.jni;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.gles.GLThread;

class MyPhoneStateListener extends PhoneStateListener {

	private Activity mActivity = null;
	
	public MyPhoneStateListener (Activity activity)
	{
		super();
		mActivity = activity;
	}
	
	@Override
	public void onDataConnectionStateChanged (int state, int networkType)
	{
		super.onDataConnectionStateChanged(state, networkType);
		switch (state) {
			case TelephonyManager.DATA_DISCONNECTED:
				WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
				// With WiFi off, a lost data connection counts as the weakest level.
				if (!wifiManager.isWifiEnabled())
					GLThread.ufoOnWirelessSignalChanged(1, 5);
				break;
		}
	}
	
	@Override
	public void onSignalStrengthsChanged (SignalStrength signalStrength)
	{
		super.onSignalStrengthsChanged(signalStrength);
		WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		
		// While WiFi is enabled, cellular strength is not reported at all.
		if (wifiManager.isWifiEnabled())
			return;
		
		ConnectivityManager connectivityManager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (null != info) {
			if (info.isConnectedOrConnecting()) {
				// level 0 is the strongest signal, 5 the weakest
				int dbm = 0;
				int level = 5;
				if (signalStrength.isGsm()) {
					// Example: a GSM reading of 20 is above 15 and not above 25, so it gives level
					// 1.
					dbm = signalStrength.getGsmSignalStrength();
					// Only 4 to 98 are graded; 99 (unknown) and 0 to 3 give level 5.
					if (dbm > 3 && dbm < 99) {
						if (dbm > 25) {
							level = 0;
						} else if (dbm > 15) {
							level = 1;
						} else if (dbm > 7) {
							level = 2;
						} else if (dbm > 3) {
							level = 3;
						} else {
							level = 4;
						}
					} else {
						level = 5;
					}
				} else {
					// CDMA readings are dBm: -80 is above -85, so it gives level 2. A zero or
					// positive reading gives level 5.
					dbm = signalStrength.getCdmaDbm();
					if (dbm < 0) {
						if (dbm > -65) {
							level = 0;
						} else if (dbm > -75) {
							level = 1;
						} else if (dbm > -85) {
							level = 2;
						} else if (dbm > -95) {
							level = 3;
						} else if (dbm > -100) {
							level = 4;
						} else {
							level = 5;
						}
					} else {
						level = 5;
					}
				}
				
				GLThread.ufoOnWirelessSignalChanged(1, level);
			}
		}		
	}
}
