/*
 * Relaunches an app by package name after a short delay, then stops itself. The package name
 * arrives in the "PackageName" extra sent by SyleBexUtil.RestartApplication. If the system
 * redelivers the start intent after the process died, the launch happens at once instead of after
 * the delay.
 */
package com.tencent.sylebex.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class RestartService extends Service {
    private static long Delayed = 500;
    private Handler handler = new Handler();
    private String PackageName = null;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_REDELIVER_INTENT asks the system to restart the service with the same intent if
        // the process is killed before stopSelf; that redelivery arrives with
        // START_FLAG_REDELIVERY.
        int ret = START_REDELIVER_INTENT;
        if (intent == null) {
            Log.i("RestartService", "intent == null");
        } else {
            Log.i("RestartService", "intent != null");
            PackageName = intent.getStringExtra("PackageName");
            if (flags == START_FLAG_REDELIVERY) {
                Log.i("RestartService", "startActivity by redelivery");
                if(PackageName != null) {
                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(PackageName);
                    startActivity(LaunchIntent);
                }
                stopSelf();
                ret = START_NOT_STICKY;
            } else {
                // Waits 500 ms on the main-thread handler before launching, then stops the
                // service.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("RestartService", "startActivity by postDelayed");
                        if(PackageName != null) {
                            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(PackageName);
                            startActivity(LaunchIntent);
                        }
                        stopSelf();
                    }
                }, Delayed);
            }            
        }
        return ret;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

}
