/*
 * Schedules and cancels one-time broadcasts to NotificationPublisher through AlarmManager. Each
 * notification is keyed by its integer id, which serves as the PendingIntent request code, so
 * scheduling the same id again replaces the pending alarm's extras and unscheduling that id
 * cancels it. Every call builds its intents from UnityPlayer.currentActivity, which must be set.
 */
package com.tencent.sylebex.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

@SuppressLint("NewApi")
public class NotificationScheduler {

	private Activity mActivity;
	private AlarmManager mAlarmManager = null;
	
	public NotificationScheduler(Activity activity) {
		mActivity = activity;
		// The alarm service comes from the Unity activity's application context, not from the
		// activity passed in.
		mAlarmManager = (AlarmManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	}
	
	public void unscheduleNotifications(int[] notificationIds) {
		// Null or empty arrays are ignored.
		if(notificationIds == null || notificationIds.length <= 0) {
			return;
		}
		for(int i = 0; i < notificationIds.length; i++) {
			unscheduleNotification(notificationIds[i]);
		}
	}
	
	public void unscheduleNotification(int notificationId) {
		Intent notificationIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), NotificationPublisher.class);
        // PendingIntent matching ignores extras, so this bare intent with the same component and
        // request code finds the alarm set by scheduleNotification. FLAG_UPDATE_CURRENT creates a
        // PendingIntent when none exists, so an id that was never scheduled simply cancels
        // nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if(pendingIntent != null) {
            mAlarmManager.cancel(pendingIntent);
            Log.w("NotificationScheduler", "unscheduleNotification, id = " + notificationId);
        }
	}
	
	/**
	 * timeInMilliseconds is an absolute wall-clock time in epoch milliseconds, because RTC_WAKEUP
	 * alarms fire at that clock time rather than after a delay.
	 */
	public void scheduleNotification(int notificationId, String title, String content, String strParams, long timeInMilliseconds) {

    	Intent notificationIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), NotificationPublisher.class);
    	notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
    	notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, title);
    	notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_CONTENT, content);
    	notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_PARAMS, strParams);
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity.getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	if (pendingIntent != null) {
    		// From API 19 plain set may be deferred and batched, so setExact is used to fire at
    		// the requested moment; before that, set already fires exactly.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    			mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
    		} else {
    			mAlarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
    		}
    		Log.w("NotificationScheduler", "scheduleNotification, id = " + notificationId + "content =" + content + "timeInMilliseconds =" + timeInMilliseconds);
    	}
	}
}
