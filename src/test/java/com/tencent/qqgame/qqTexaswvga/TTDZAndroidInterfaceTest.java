/*
 * Drives the qqTexaswvga plug-in methods through UnityPlayer.currentActivity, which setUp sets to
 * a new Robolectric activity. The first test plays a video through ZGameMediaPlayer with and
 * without sound and checks the callback after a normal end and after an error, using the surface
 * and failing-video helpers from SyleBexUtilTest; the second checks the source dir, install, exit,
 * kill and photo-pick calls by what they return or which intents they start.
 */
package com.tencent.qqgame.qqTexaswvga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Process;

import com.tencent.sylebex.SyleBexUtilTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** The qqTexaswvga plug-in as Unity calls it, on UnityPlayer.currentActivity. */
@RunWith(RobolectricTestRunner.class)
public class TTDZAndroidInterfaceTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void playWithAndWithoutSoundTellsCallbackAtEndOrOnError() throws Exception {
        // Every data source becomes media with a 1000 ms duration and a 10 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // The listener runs as each player is created, in order, so players.get(0) belongs to
            // the first Play and players.get(1) to the second.
            player.setVolume(1f, 1f); // a new player plays at full volume, as on a device
            players.add(player);
        });
        List<Integer> told = new ArrayList<>();
        ZGameMediaPlayer video = new ZGameMediaPlayer();

        // With the sound flag false the new player's left volume drops from 1 to 0, as the next
        // assertions show.
        video.Play("video/intro.mp4", false, told::add);
        assertTrue(video.IsPlaying());
        assertEquals(0f, shadowOf(players.get(0)).getLeftVolume(), 0f);
        SyleBexUtilTest.createSurfaceAndPlayToEnd(activity);
        assertEquals(List.of(0), told);
        assertFalse(video.IsPlaying());

        // A path with a leading slash also plays, and the same ZGameMediaPlayer can start again
        // after a video ended.
        video.Play("/video/intro.mp4", true, told::add);
        assertEquals(1f, shadowOf(players.get(1)).getLeftVolume(), 0f);
        SyleBexUtilTest.createSurfaceAndPlayToEnd(activity);
        assertEquals(List.of(0, 0), told);

        // A video that fails while playing: the callback is told once and the player is gone.
        ShadowMediaPlayer.setMediaInfoProvider(SyleBexUtilTest::failingVideo);
        // This video fails at 500 ms, and the callback receives 0 just as after a normal end.
        video.Play("video/intro.mp4", true, told::add);
        SyleBexUtilTest.createSurfaceAndPlayToEnd(activity);
        assertEquals(List.of(0, 0, 0), told);
        assertFalse(video.IsPlaying());
    }

    @Test
    public void sourceDirInstallExitKillAndPhotoPicking() {
        assertEquals(activity.getApplicationInfo().sourceDir, TTDZAndroidInterface.TTDZGetApplicationSourceDir());
        UnityPlayer.currentActivity = null;
        // With no current activity the source dir comes back as the empty string rather than an
        // exception.
        assertEquals("", TTDZAndroidInterface.TTDZGetApplicationSourceDir());
        UnityPlayer.currentActivity = activity;

        TTDZAndroidInterface.TTDZInstallPackage("/sdcard/game.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file:///sdcard/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // assertExits passes only if the call exits with status 0.
        SyleBexUtilTest.assertExits(TTDZAndroidInterface::TTDZExitGame);
        TTDZAndroidInterface.TTDZKillProcess();
        // ShadowProcess records the kill instead of ending the test's process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        TTDZAndroidInterface.OpenPhotoAndSelect();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // 108 is the request code the picked image comes back with.
        assertEquals(108, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
    }
}
