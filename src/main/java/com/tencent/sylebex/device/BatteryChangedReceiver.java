/*
 * Records the charging status and the charge percentage from battery broadcasts into static fields
 * that any code can read; the fields keep their start values until the first broadcast arrives.
 */
package com.tencent.sylebex.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

/**
 * Keeps the last battery broadcast: ms_state is the charging status (BatteryManager.BATTERY_STATUS_*),
 * ms_level the charge in percent.
 */
public class BatteryChangedReceiver extends BroadcastReceiver {
	public static int ms_state = BatteryManager.BATTERY_STATUS_UNKNOWN;
	public static int ms_level = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			ms_state = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// The raw level is converted to percent using the broadcast's scale: level 150 of
			// scale 200 gives 75. A scale of 0 or less keeps the raw level, which avoids dividing
			// by zero.
			ms_level = (scale > 0) ? level * 100 / scale : level;
			Log.i("BatteryChangedReceiver", "state = " + ms_state + ", level = " + ms_level);
		}
	}
}
