/*
 * Checks NotchAdapter's answers for several faked device makers and models, and checks that
 * NotchMainActivity opens with a FrameLayout, the layout_fix theme and a menu containing the
 * system notice item.
 */
package com.sylebex.notch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.tencent.msdklibrary.R;
import com.unity3d.player.UnityPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchTest {

    @Test
    public void notchAdapterAnswersByManufacturerAndModel() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Resources res = UnityPlayer.currentActivity.getResources();
        // The expected Xiaomi notch height is the framework's status bar height, read from its
        // dimen resource.
        int statusBar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));

        // The ro.miui.notch property decides the result on Xiaomi: with 1 the device reports a
        // notch as tall as the status bar and the window flags are tried; with 0 it reports no
        // notch and height 0.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertEquals("true " + statusBar + " full", device("Xiaomi", "MI 8"));
        ShadowSystemProperties.override("ro.miui.notch", "0");
        assertEquals("false 0", device("xiaomi", "MI 6"));
        // On vivo only the model decides: NEX A reports a 30-pixel notch, X21 reports none.
        assertEquals("true 30", device("vivo", "VIVO NEX A"));
        assertEquals("false 0", device("vivo", "vivo X21"));
        assertEquals("false 0", device("Google", "Pixel"));
    }

    @Test
    public void notchMainActivityOpensWithItsLayoutAndMenu() {
        Activity activity = Robolectric.buildActivity(NotchMainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
        assertEquals(R.style.layout_fix, (int) shadowOf(activity).callGetThemeResId());
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("System notice", menu.findItem(R.id.notice_system_notice).getTitle().toString());
    }

    /** Sets up a fresh process on the given device; answers "notch height", plus " full" if the Xiaomi window flags were tried. */
    private static String device(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        // NotchAdapter caches its result in these statics, so they are reset before each device;
        // otherwise the first answer would be returned for every later device.
        ReflectionHelpers.setStaticField(NotchAdapter.class, "notchAdatper", null);
        ReflectionHelpers.setStaticField(NotchAdapter.class, "bReadedNotchScreen", false);
        ReflectionHelpers.setStaticField(NotchAdapter.class, "notchHeight", -1);
        ShadowLog.clear();
        NotchAdapter.setFullScreenDisplayNotch();
        // " full" is added only when a NotchXiaoMi log message mentions ExtraFlags.
        String full = ShadowLog.getLogsForTag("NotchXiaoMi").stream().anyMatch(l -> l.msg.contains("ExtraFlags")) ? " full" : "";
        return NotchAdapter.isNotchScreen() + " " + NotchAdapter.getNotchHeight() + full;
    }
}
