/*
 * Lifecycle hooks for the main activity: onCreate stores the activity in a static field and
 * registers the battery receiver, onDestroy unregisters it, and resume and pause only log.
 */
package com.tencent.sylebex.utils;

import android.app.Activity;
import android.util.Log;

public class MainAcitvityCallback {
    public static Activity mainActivity;

    public static void onCreate(Activity mActivity) {
        mainActivity = mActivity;
        // Registration goes through UnityPlayer.currentActivity rather than the activity passed
        // in.
        SyleBexUtil.RegisterBatteryReceiver();
        Log.i("MainAcitvityCallback", "onCreate");
    }
    
    public static void onDestroy(Activity mActivity) {
        SyleBexUtil.UnRegisterBatteryReceiver();
        Log.i("MainAcitvityCallback", "onDestroy");
    }
    
    public static void onResume(Activity mActivity) {
        Log.i("MainAcitvityCallback", "onResume");
    }
    
    public static void onPause(Activity mActivity) {
        Log.i("MainAcitvityCallback", "onPause");
    }
}
