/*
 * Fixed answers for the single vivo model NotchAdapter matches: always a notch, 30 pixels high,
 * and no-op hooks.
 */
package com.sylebex.notch;

public class NotchVivoNet implements INotchAdapter {
    private static String TAG = "NotchVivoNet";
    public NotchVivoNet() {
    }
    @Override
    public boolean isNotchScreen() {
        return true;
    };
    @Override
    public int getNotchHeight() {
        return 30;
    }

    @Override
    public void setFullScreenDisplayNotch() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
