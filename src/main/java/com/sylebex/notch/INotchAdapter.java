/*
 * Contract each device-specific notch strategy implements for the static NotchAdapter facade.
 */
package com.sylebex.notch;

public interface INotchAdapter {
    boolean isNotchScreen();
    int getNotchHeight();
    void setFullScreenDisplayNotch();
    void onWindowFocusChanged(boolean hasFocus);
}
