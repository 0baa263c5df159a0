/*
 * Xiaomi-specific strategy. The notch test reads the system property "ro.miui.notch" through the
 * android.os.SystemProperties class, reached by reflection; the value 1 means a notch. The height
 * uses the system status_bar_height dimension, with 110 pixels when it can't be read. For full
 * screen, Window.addExtraFlags is looked up by reflection and invoked on the window of Unity's
 * current activity with a combined flag mask. Every failure is logged and leaves the defaults in
 * place.
 */
package com.sylebex.notch;

import android.content.Context;
import android.util.Log;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class NotchXiaoMi implements INotchAdapter {
    private static String TAG = "NotchXiaoMi";
    public NotchXiaoMi() {
    }

    @Override
    public boolean isNotchScreen() {
        // A missing property or a failed reflection call yields the default 0, which counts as no
        // notch.
        return (getSystemPropertiesInt("ro.miui.notch", 0) == 1);
    }

    @Override
    public int getNotchHeight() {
        int ret = 110;
        try {
            Context mContext = UnityPlayer.currentActivity.getApplicationContext();
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // A resource id of 0 means the dimension isn't defined, so 110 stays.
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
        // The three bits are OR-ed into one mask and passed unchanged.
        int FLAG_NOTCH_PORTRAIT = 0x00000100|0x00000200|0x00000400;
        try {
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            method.invoke(UnityPlayer.currentActivity.getWindow(), FLAG_NOTCH_PORTRAIT);
            Log.i(TAG,"setFullScreenDisplayNotch");
        } catch (Exception e) {
            Log.i(TAG,"addExtraFlags not found.");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {}

    public int getSystemPropertiesInt(String key, int def) {
        int ret = def;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // The receiver is null because getInt is static. The boxed Integer result is unboxed
            // by the cast.
            ret = (int)get.invoke(null, key, def);
        } catch (Exception e) {
            Log.i(TAG,"getSystemPropertiesInt error: "+e.toString());
        }
        return ret;
    }
}
