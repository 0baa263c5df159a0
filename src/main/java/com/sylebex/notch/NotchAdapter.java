/*
 * Static facade that picks one INotchAdapter on first use and forwards every call to it. The
 * choice rests on Build.MANUFACTURER, plus Build.MODEL for the vivo case, and is kept for the rest
 * of the process. The notch answer is asked once and cached, even when it is false. The height is
 * read only after a notch is reported, and is cached after that. Non-notch devices get height 0,
 * and their full-screen and focus calls are dropped before they reach the strategy.
 */
package com.sylebex.notch;

import android.os.Build;
import android.util.Log;

public class NotchAdapter {

    private static INotchAdapter notchAdatper = null;
    /**
     * -1 means "not read yet"; an adapter that itself returned -1 would be queried again on every
     * call.
     */
    private static int notchHeight = -1;
    private static boolean bNotchScreen = false;
    /**
     * Guards bNotchScreen so detection runs once, whatever it returned.
     */
    private static boolean bReadedNotchScreen = false;
    public static boolean isNotchScreen() {
        if (!bReadedNotchScreen) {
            bReadedNotchScreen = true;
            bNotchScreen = getNotchAdapter().isNotchScreen();
        }
        return bNotchScreen;
    }

    public static int getNotchHeight() {
        int height = 0;
        // Without a notch the adapter's height is never asked, so the result is 0 rather than a
        // strategy's fixed value.
        if (isNotchScreen()) {
            if (notchHeight == -1) {
                notchHeight = getNotchAdapter().getNotchHeight();
            }
            height = notchHeight;
        }
        return height;
    }

    public static void setFullScreenDisplayNotch() {
        if (isNotchScreen()) {
            getNotchAdapter().setFullScreenDisplayNotch();
        }
    }
    public static void onWindowFocusChanged(boolean hasFocus) {
        if (isNotchScreen()) {
            getNotchAdapter().onWindowFocusChanged(hasFocus);
        }
    }
    /**
     * Xiaomi is tested before the vivo model, and anything else falls back to NotchDefault, which
     * reports no notch.
     */
    private static INotchAdapter getNotchAdapter() {
        if (notchAdatper != null) {
            return notchAdatper;
        } else {
            if (isXiaoMi()) {
                notchAdatper = new NotchXiaoMi();
            } else if (isVivoNet()) {
                notchAdatper = new NotchVivoNet();
            }
            else {
                notchAdatper = new NotchDefault();
            }

            return notchAdatper;
        }
    }

    private static boolean isHuawei() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null || !"huawei".equalsIgnoreCase(manufacturer)) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean isXiaoMi() {
        String manufacturer = Build.MANUFACTURER;
        Log.i("NotchAdapter","manufacturer:"+manufacturer);
        // Matching ignores case, so "Xiaomi" and "XIAOMI" both select NotchXiaoMi.
        if (manufacturer == null || !"xiaomi".equalsIgnoreCase(manufacturer)) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean isVivo() {
        String manufacturer = Build.MANUFACTURER;
        Log.i("NotchAdapter","manufacturer:"+manufacturer);
        if (manufacturer == null || !"vivo".equalsIgnoreCase(manufacturer)) {
            return false;
        } else {
            return true;
        }
    }
    private static boolean isVivoNet() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Log.i("NotchAdapter","manufacturer:"+manufacturer);
        Log.i("NotchAdapter","model:"+model);
        // Needs both checks: manufacturer "vivo" and model "vivo NEX A", case ignored. A null
        // model fails equalsIgnoreCase and returns false.
        if (manufacturer == null || !"vivo".equalsIgnoreCase(manufacturer) || !"vivo NEX A".equalsIgnoreCase(model)) {
            return false;
        } else {
            return true;
        }
    }
}
