/*
 * Tests the sylebex plug-in's static SyleBexUtil calls and the classes around them (MemoryInfo,
 * MainAcitvityCallback, NotificationPublisher, RestartService) against Robolectric shadows of the
 * system services they read. setUp sets UnityPlayer.currentActivity to a new activity; each test
 * feeds values in through shadows and checks what the plug-in returns or which intents, alarms and
 * notifications it produces. Debug memory figures come from ShadowDebugMemory, registered through
 * @Config. Three public static helpers, createSurfaceAndPlayToEnd, failingVideo and assertExits,
 * are shared with TTDZAndroidInterfaceTest.
 */
package com.tencent.sylebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tencent.qqgame.qqTexaswvga.ICallback;
import com.tencent.sylebex.device.MemoryInfo;
import com.tencent.sylebex.push.NotificationPublisher;
import com.tencent.sylebex.utils.MainAcitvityCallback;
import com.tencent.sylebex.utils.RestartService;
import com.tencent.sylebex.utils.SyleBexUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The sylebex plug-in as Unity calls it: static SyleBexUtil methods on UnityPlayer.currentActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyleBexUtilTest.ShadowDebugMemory.class)
public class SyleBexUtilTest {
    private Activity activity;

    /** The kernel's memory figures, which Debug.getMemoryInfo reads natively. */
    @Implements(Debug.class)
    public static class ShadowDebugMemory extends ShadowDebug {
        /**
         * Fixed PSS values let deviceFacts check each getter and their sum, 1000 + 2000 + 300 =
         * 3300.
         */
        @Implementation
        protected static void getMemoryInfo(Debug.MemoryInfo info) {
            info.dalvikPss = 1000;
            info.nativePss = 2000;
            info.otherPss = 300;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /** Lets the video player's surface come up as the system would, then plays the video to its end. */
    public static void createSurfaceAndPlayToEnd(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the last child of the content view as the video's SurfaceView, so the player's
        // view must be the most recently added one.
        SurfaceView view = (SurfaceView) content.getChildAt(content.getChildCount() - 1);
        // A real Surface backed by a SurfaceTexture, since the fake holder has none of its own.
        Surface surface = new Surface(new SurfaceTexture(0));
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // Every callback registered on the view's holder gets surfaceCreated with the holder
        // above, whose getSurface returns that Surface.
        shadowOf(view).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(holder));
        // Two seconds of main-looper time cover the 10 ms preparation and the 1000 ms media, or
        // the error at 500 ms, so the completion or error handling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The view is gone from the content after the end or error, which also means the next call
        // will find a newly added view last.
        assertEquals(-1, content.indexOfChild(view));
    }

    /** A video that fails half a second into playing. */
    public static ShadowMediaPlayer.MediaInfo failingVideo(DataSource source) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 10);
        // Schedules MEDIA_ERROR_UNKNOWN with extra 0 at 500 ms, halfway through the 1000 ms media.
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        return info;
    }

    /** Runs code that ends the process, stopping System.exit with a security manager (Java 17). */
    @SuppressWarnings("removal")
    public static void assertExits(Runnable code) {
        // The checkPermission overrides allow everything, so only exiting is refused, and the
        // refusal carries the status in its message.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            code.run();
            // Reached only if the code returned without trying to exit.
            fail("no exit");
        } catch (SecurityException e) {
            // Any status other than 0 fails here on the message text.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Cleared in finally so later tests and the runner can exit normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void playVideoFromAssetsTellsCallbackAtEndOrOnError() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        List<Object> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        List<Integer> told = new ArrayList<>();
        ICallback callback = told::add;

        SyleBexUtil.PlayVideo("/video/intro.mp4", callback);
        // The second call changes nothing while a video plays: one player is created.
        SyleBexUtil.PlayVideo("/video/intro.mp4", callback); // ignored while one plays
        assertTrue(SyleBexUtil.IsPlayingVideo());
        assertEquals(1, players.size());

        createSurfaceAndPlayToEnd(activity);
        assertEquals(List.of(0), told);
        assertFalse(SyleBexUtil.IsPlayingVideo());

        // A video that fails while playing: the callback is told once and the player is gone.
        ShadowMediaPlayer.setMediaInfoProvider(SyleBexUtilTest::failingVideo);
        // A path without the leading slash is accepted as well.
        SyleBexUtil.PlayVideo("video/intro.mp4", callback);
        createSurfaceAndPlayToEnd(activity);
        assertEquals(List.of(0, 0), told);
        assertFalse(SyleBexUtil.IsPlayingVideo());
    }

    @Test
    public void deviceFacts() {
        // The phone-state permission is granted so the subscriber id can be read.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSubscriberId("460001234567890");
        assertEquals("460001234567890", SyleBexUtil.GetDeviceIMEI());
        shadowOf(telephony).setSubscriberId(null);
        // With no subscriber id, GetDeviceIMEI returns a 16-digit numeric string instead.
        assertTrue(SyleBexUtil.GetDeviceIMEI().matches("[0-9]{16}"));

        // UpdateMemInfo is called before the getters, which return the figures from
        // ShadowDebugMemory: total 3300, native 2000, other 300.
        SyleBexUtil.UpdateMemInfo();
        assertEquals(3300, SyleBexUtil.GetTotalPssMemory());
        assertEquals(2000, SyleBexUtil.GetNativePssMemory());
        assertEquals(300, SyleBexUtil.GetOtherPssMemory());

        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB available, shifted as longs so they do not overflow an int, and
        // returned unchanged.
        mem.totalMem = 4L << 30;
        mem.availMem = 1L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
        assertEquals(4L << 30, MemoryInfo.getTotalMemory(activity));
        assertEquals(1L << 30, MemoryInfo.getAvailMemory(activity));

        MainAcitvityCallback.onCreate(activity);
        // The battery values are read between onCreate and onDestroy, and the broadcast only
        // reaches its receiver once the main looper idles below.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 9).putExtra(BatteryManager.EXTRA_SCALE, 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, SyleBexUtil.GetBatteryState());
        // Level 9 on a scale of 20 gives 9 * 100 / 20 = 45 percent.
        assertEquals(45, SyleBexUtil.GetBatteryLevel());
        MainAcitvityCallback.onDestroy(activity);

        // Mobile data: the APN name from the active network; on Wi-Fi: BSSID and SSID.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(mobile).setExtraInfo("CMNET");
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        // On mobile data, GetApnInfo(1) returns the active network's extra info in lower case.
        assertEquals("cmnet", SyleBexUtil.GetApnInfo(1));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = activity.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(wifi.getConnectionInfo()).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi.getConnectionInfo()).setSSID("home");
        // On Wi-Fi, selector 0 gives the BSSID, 1 the SSID wrapped in double quotes, and 2 the
        // string "UNKNOWN".
        assertEquals("00:11:22:33:44:55", SyleBexUtil.GetApnInfo(0));
        assertEquals("\"home\"", SyleBexUtil.GetApnInfo(1));
        assertEquals("UNKNOWN", SyleBexUtil.GetApnInfo(2));

        // 2^20 blocks of 4096 bytes is 4 GiB, past what an int holds.
        ShadowStatFs.registerStats("/sdcard", 1 << 20, 10, 300);
        assertEquals(4L << 30, SyleBexUtil.GetTotalSize("/sdcard"));
        assertEquals(300L * 4096, SyleBexUtil.GetAvailableSize("/sdcard"));
    }

    @Test
    public void scheduledNotificationIsPostedAndUnscheduledOneIsCancelled() {
        // One minute ahead on the wall clock.
        long at = System.currentTimeMillis() + 60000;
        SyleBexUtil.ScheduleNotification(7, "Daily bonus", "Come back", "bonus=1", at);
        SyleBexUtil.ScheduleNotification(8, "Other", "Cancelled", "x", at);
        // Unscheduling id 8 removes its alarm, which leaves only the alarm for id 7.
        SyleBexUtil.UnscheduleNotification(8);

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at, alarm.getTriggerAtMs());
        // Firing sends the alarm's pending intent, and idling the main looper delivers it so the
        // notification is posted.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Daily bonus", shadowOf(notification).getContentTitle().toString());
        assertEquals("Come back", shadowOf(notification).getContentText().toString());
        // The fourth argument of ScheduleNotification travels in the content intent's
        // NOTIFICATION_PARAM extra.
        assertEquals("bonus=1", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("NOTIFICATION_PARAM"));
    }

    @Test
    public void alarmAfterTheProcessEndedPostsANotificationThatOpensTheLaunchActivity() {
        Context app = activity.getApplicationContext();
        // With no current activity the publisher still posts, working from the context it is
        // handed.
        UnityPlayer.currentActivity = null;
        new NotificationPublisher().onReceive(app, new Intent(app, NotificationPublisher.class)
                .putExtra(NotificationPublisher.NOTIFICATION_ID, 7).putExtra(NotificationPublisher.NOTIFICATION_TITLE, "Daily bonus"));

        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Daily bonus", shadowOf(notification).getContentTitle().toString());
        // The content intent names ActivityMain by class, so tapping opens that activity.
        assertEquals("com.tencent.main.ActivityMain", shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void restartApplicationStartsRestartServiceWhichStartsTheLaunchActivity() {
        // RestartApplication starts RestartService and then exits with status 0.
        assertExits(SyleBexUtil::RestartApplication);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RestartService.class.getName(), started.getComponent().getClassName());
        assertEquals(activity.getPackageName(), started.getStringExtra("PackageName"));

        String launch = "com.tencent.main.ActivityMain";
        RestartService service = Robolectric.buildService(RestartService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        // On a normal start nothing is launched at once; after 500 ms of main-looper time the
        // launch activity starts and the service stops itself.
        assertNull(shadowOf(service).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(launch, shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Redelivered after the old process died: the launch is at once.
        RestartService again = Robolectric.buildService(RestartService.class, started).create().get();
        // With START_FLAG_REDELIVERY the launch happens inside onStartCommand, which returns
        // START_NOT_STICKY.
        assertEquals(android.app.Service.START_NOT_STICKY,
                again.onStartCommand(started, android.app.Service.START_FLAG_REDELIVERY, 2));
        assertEquals(launch, shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installApkAndShareFile() throws Exception {
        SyleBexUtil.InstallApk("/sdcard/update.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:///sdcard/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        SyleBexUtil.ShareFile("/no/such/file.txt");
        // A file that does not exist starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        File file = File.createTempFile("share", ".txt");
        SyleBexUtil.ShareFile(file.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose EXTRA_STREAM Uri has the temp file's path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(file.getPath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        file.delete();
    }
}
