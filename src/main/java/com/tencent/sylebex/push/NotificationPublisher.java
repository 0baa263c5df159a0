/*
 * Broadcast receiver that turns an alarm intent into a visible notification. It reads id, title,
 * content and params from the extras under the public key constants, builds a notification whose
 * tap reopens the game activity with the params attached, and posts it under the same id, so a
 * later notification with that id replaces the earlier one. If building fails, the broadcast is
 * dropped without posting anything.
 */
package com.tencent.sylebex.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class NotificationPublisher extends BroadcastReceiver {
	/**
	 * Extra keys shared with NotificationScheduler, which writes them into the alarm intent; both
	 * sides read these fields, so a changed value affects both.
	 */
	public static String NOTIFICATION_ID = "notification_id";
	public static String NOTIFICATION_TITLE = "notification_title";
	public static String NOTIFICATION_CONTENT = "notification_content";
	public static String NOTIFICATION_PARAMS = "notification_params";
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0; missing strings arrive as null.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);        
        String title = intent.getStringExtra(NOTIFICATION_TITLE);
        String content = intent.getStringExtra(NOTIFICATION_CONTENT);
        String params = intent.getStringExtra(NOTIFICATION_PARAMS);
        
        Log.w("NotificationPublisher", "start onReceive, id = " + id);
        
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = getNotification(context, id, title, content, params);
        // getNotification returns null after any exception, and then nothing is posted.
        if(notification != null) {
        	Log.w("NotificationPublisher", "start222 onReceive, id = " + id);
            notificationManager.notify(id, notification);
            Log.w("NotificationPublisher", "onReceive, id = " + id);
        }
    }
    
    @SuppressLint("NewApi")
	private Notification getNotification(Context context, int id, String title, String content, String params) {
    	Notification notification = null;
    	try {
			// 建立 Intent 和 PendingIntent 來開啟目前的 Activity
	        // With the app's process gone there is no Unity activity, so the app's launch activity opens.
	        Intent notificationIntent = UnityPlayer.currentActivity != null ? new Intent(context, UnityPlayer.currentActivity.getClass())
	        		: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	        // Together the three flags bring an existing instance of the activity forward and
	        // reuse it instead of stacking a new copy. If the launch-intent lookup above yielded
	        // null, this call throws and the catch makes the method return null.
	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // single top not open new activity if top activity is the same
	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        notificationIntent.putExtra("NOTIFICATION_PARAM", params);
	        // The notification id doubles as the request code, so each id gets its own
	        // PendingIntent instead of sharing one; FLAG_ONE_SHOT lets it fire only once.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			
	        // icon
	        Resources res = context.getResources();
			// Finds the drawable named app_icon at run time; getIdentifier returns 0 when no such
			// resource exists.
			int resourceId = res.getIdentifier("app_icon","drawable", context.getPackageName());
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setContentTitle(title);           // title for notification
			builder.setContentText(content);        // message for notification
			builder.setSmallIcon(resourceId);        // small icon for notification
			// The pattern alternates off and on durations in milliseconds: start at once, vibrate
			// 200, stay still 60000, then vibrate 200 again.
			long[] pattern = {0,200,60000,200}; 
			builder.setVibrate(pattern);
			builder.setAutoCancel(true);
			builder.setContentIntent(pendingIntent);        // 建立 PendingIntent 於 notification 上
			
			builder.setTicker(content);
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			
			// The expanded style shows the full content text instead of one truncated line.
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
			
			notification = builder.build();				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notification;
	}
}
