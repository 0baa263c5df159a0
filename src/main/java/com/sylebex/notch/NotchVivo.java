/*
 * Vivo-specific detection, reached through the Unity player's current activity. The notch test
 * loads android.util.FtFeature through the application class loader and calls its isFeatureSupport
 * by reflection. The height comes from the system status_bar_height dimension, with 96 pixels as
 * the fallback. The full-screen and focus hooks do nothing.
 */
package com.sylebex.notch;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class NotchVivo implements INotchAdapter {
    private static String TAG = "NotchVivo";
    public NotchVivo() {
    }

    @Override
    public boolean isNotchScreen() {
        boolean ret = false;
        try {
            // A null UnityPlayer.currentActivity throws here, and the catch below turns that into
            // "no notch".
            Context mContext = UnityPlayer.currentActivity.getApplicationContext();
            Class<?> FtFeature = mContext.getClassLoader().loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // The class object is passed as the receiver; for a static method the receiver is
            // ignored. The feature constant is passed unchanged.
            boolean hasNotch = (boolean)get.invoke(FtFeature, 0x00000020);
            Log.i(TAG,"isNotchScreen hasNotch:"+hasNotch);
            ret = hasNotch;
        } catch (Exception e) {
            Log.i(TAG,"isNotchScreen error: "+e.toString());
            ret = false;
        }
        return ret;
    }

    @Override
    public int getNotchHeight() {
        int ret = 96;
        try {
            Context mContext = UnityPlayer.currentActivity.getApplicationContext();
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is absent, and then 96 is kept.
            if (resourceId > 0) {
                ret = mContext.getResources().getDimensionPixelSize(resourceId);
            }
            Log.d(TAG,"getNotchHeight:"+ret);
        } catch (Exception e) {
            Log.i(TAG,"getNotchHeight error: "+e.toString());
        }
        return ret;
    }

    @Override
    public void setFullScreenDisplayNotch() {
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
