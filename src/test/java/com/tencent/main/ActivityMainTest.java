/*
 * Tests ActivityMain's lifecycle as the engine sees it: NativeEngine logs each native call, and
 * the tests check the last call or its arguments after driving the activity through a Robolectric
 * ActivityController. They cover the start and destroy hand-off, a start from the hall with its
 * login extras, the copy of the res tree with progress reports, WebCallActivity bringing the game
 * to the front, keys, focus, new intents and pause handling. setUp clears the log, so lastCall
 * sees only the current test's calls.
 */
package com.tencent.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.jni.JNIInterface;
import com.tencent.util.BaseResUtill;
import com.tencent.util.WebCallActivity;

import nativeengine.NativeEngine;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    @Before
    public void setUp() {
        NativeEngine.clear();
    }

    @Test
    public void startHandsTheEngineItsInterfaceAndGlViewAndEndsIt() {
        // setup() runs create, start, resume and makes the activity visible.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        // The GL view is the first child of the one layout under the content view.
        assertSame(activity.getGLSurfaceView(), layout.getChildAt(0));
        assertTrue(layout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(activity.getAssets(), NativeEngine.last("ufoAndroidSetAasset").args[0]);
        assertSame(activity.getJNIInterface(), NativeEngine.last("ufoInit").args[0]);
        assertFalse(activity.hasReadFromAssets());
        // The path the engine uses for storage is the external files dir.
        assertEquals(activity.getExternalFilesDir(null).getPath(), activity.getJNIInterface().getSdcardPath());
        controller.pause().stop().destroy();
        // Destroy ends with the engine's context being destroyed as the last native call.
        assertEquals("ufoContextDestroy", lastCall());
    }

    @Test
    public void startFromTheHallTakesTheHallsLogin() {
        byte[] pwd = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] a8 = {1, 2, 3};
        // The extras a start from the hall carries: the flag, account, password bytes, a8 bytes
        // and sid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .putExtra("KEY_START_FROM_HALL", true).putExtra("KEY_CURACCOUNT", 10001L)
                .putExtra("KEY_CUR_PWD", pwd).putExtra("a8", a8).putExtra("sid", "SID1");
        JNIInterface jni = Robolectric.buildActivity(ActivityMain.class, intent).setup().get().getJNIInterface();
        assertTrue(jni.isMStartedFromHall());
        // The long account 10001L comes back as the string "10001".
        assertEquals("10001", jni.getMAccount());
        assertArrayEquals(pwd, jni.getMMd5Pwd());
        assertArrayEquals(a8, jni.getByteArray(0));
        // Only index 0 holds bytes; index 1 gives null.
        assertNull(jni.getByteArray(1));
        assertEquals("SID1", jni.getMSID());

        jni.notifyHallLoginSuc();
        Application app = RuntimeEnvironment.getApplication();
        // The most recent broadcast is the login notification.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.tencent.qqgame.gamenotification", sent.getAction());
        assertEquals(10001L, sent.getLongExtra("KEY_LOGIN_ACCOUNT", 0));
        assertArrayEquals(pwd, sent.getByteArrayExtra("KEY_LOGIN_PWD"));
    }

    @Test
    public void unzipResCopiesTheResTreeDeletesStaleFilesAndReports() throws Exception {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        String root = BaseResUtill.sSdcardPath + BaseResUtill.sdAppRoot;
        File script = new File(root, "qqTexas/ScreenSize.1136x640/Script");
        File stale = new File(root, "old.txt");
        File config = new File(script, "config.txt");
        script.mkdirs();
        Files.write(stale.toPath(), new byte[] {1});
        // A stale file and an old config are on storage before the copy.
        Files.write(config.toPath(), new byte[] {1});

        activity.getJNIInterface().ufoGeneralPlatformRequest(JNIInterface.Key_UnzipRes, new byte[] {1, 1});
        // Runs the posted start; the copy itself goes on in the background.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 500 times at 10 ms until the finish report is logged.
        for (int i = 0; i < 500 && !copyFinished(); i++) {
            Thread.sleep(10);
        }
        // Runs anything the copy posted back to the main thread after it finished.
        shadowOf(Looper.getMainLooper()).idle();

        // The config is overwritten with the packaged copy, and the stale file is deleted.
        assertEquals("version=1\n", new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        assertFalse(stale.exists());
        // The first completion call is the progress report.
        NativeEngine.Call progress = NativeEngine.calls().stream()
                .filter(c -> c.name.equals("ufoGeneralPlatformRequestComplete")).findFirst().get();
        assertEquals(JNIInterface.Key_UnzipRes_Percent, progress.args[0]);
        // The progress is a big-endian int, ByteBuffer's default order: 100 percent.
        assertEquals(100, ByteBuffer.wrap((byte[]) progress.args[1]).getInt());
        // The last completion call, the finish report, carries no payload.
        assertNull(NativeEngine.last("ufoGeneralPlatformRequestComplete").args[1]);
    }

    private static boolean copyFinished() {
        NativeEngine.Call end = NativeEngine.last("ufoGeneralPlatformRequestComplete");
        // The copy is done once the last completion call carries the finish key.
        return end != null && end.args[0].equals(JNIInterface.Key_UnzipRes_Finish);
    }

    @Test
    public void webCallBringsActivityMainToTheFrontAndFinishes() {
        WebCallActivity web = Robolectric.buildActivity(WebCallActivity.class).setup().get();
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // The game is reordered to the front rather than started anew.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(web.isFinishing());
        // With no running task reported, the flag is true; with a task of 2 activities, as set
        // below, the second start sets it false.
        assertTrue(WebCallActivity.isCreateActiviy());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 2;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        Robolectric.buildActivity(WebCallActivity.class).setup();
        assertFalse(WebCallActivity.isCreateActiviy());
    }

    @Test
    public void keysGoToTheEngineWhichAnswersBackItself() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
            // Down and up both reach the engine for back and menu.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            assertEquals(key, NativeEngine.last("ufoOnKeysDown").args[0]);
            assertEquals(key, NativeEngine.last("ufoOnKeysUp").args[0]);
        }
        // Back does not finish the activity; the engine decides what it does.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void focusIsToldToTheEngine() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        controller.windowFocusChanged(false);
        assertEquals("ufoLostFocus", lastCall());
        controller.windowFocusChanged(true);
        assertEquals("ufoGetFocus", lastCall());
    }

    @Test
    public void aNewStartOfTheRunningGameHandsTheEngineItsOptions() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // The first start does not pass launch options to the engine.
        assertNull(NativeEngine.last("ufoHandleLaunchOptions"));
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .putExtra(ActivityMain.KEY_XG_START_PARAM, "room=8012"));
        assertEquals("ufoHandleLaunchOptions", lastCall());
        // The new intent's parameter is kept for the engine to read.
        assertEquals("room=8012", controller.get().getJNIInterface().ufoGetXGStartParam());
    }

    @Test
    public void theEngineCanKeepRunningThroughPause() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        controller.get().getJNIInterface().ufoSetKeepHandleOnPause(true);
        // Cleared after the flag is set, so only the pause and resume below are logged.
        NativeEngine.clear();
        controller.pause().resume();
        // While the flag is on, resume does not call the engine's resume.
        assertNull(NativeEngine.last("ufoResume"));
        controller.get().getJNIInterface().ufoSetKeepHandleOnPause(false);
        controller.pause().resume();
        assertEquals("ufoResume", lastCall());
    }

    private static String lastCall() {
        // Name of the newest logged call; the log must not be empty.
        return NativeEngine.calls().get(NativeEngine.calls().size() - 1).name;
    }
}
