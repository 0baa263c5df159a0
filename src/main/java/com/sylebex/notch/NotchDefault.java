/*
 * Fallback strategy for unmatched devices: no notch, zero height, and hooks that do nothing.
 */
package com.sylebex.notch;

public class NotchDefault implements INotchAdapter {
    @Override
    public boolean isNotchScreen() {
        return false;
    }

    @Override
    public int getNotchHeight() {
        return 0;
    }

    @Override
    public void setFullScreenDisplayNotch() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

}
