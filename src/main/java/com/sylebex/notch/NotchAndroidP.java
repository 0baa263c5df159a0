/*
 * Strategy with fixed answers: no notch, height 80, and no-op full-screen and focus hooks.
 */
package com.sylebex.notch;

import android.annotation.TargetApi;
import android.os.Build;

public class NotchAndroidP implements INotchAdapter {

    @Override
    public boolean isNotchScreen() {
        return false;
    }

    @Override
    public int getNotchHeight() {
        return 80;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setFullScreenDisplayNotch() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
