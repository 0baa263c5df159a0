/*
 * Tests video playback driven through JNIInterface: playing a clip posts work to the main thread,
 * which adds a SurfaceView beside the GL view, and each state change reaches the engine as a
 * ufoVideoCallback call logged by NativeEngine with the video id and state. The tests advance the
 * main looper by hand and fire the surface's surfaceCreated callbacks themselves before playback
 * can begin. Every source is 3000 ms long and takes 100 ms to prepare, so the idle times below are
 * chosen against those numbers.
 */
package com.tencent.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tencent.main.ActivityMain;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nativeengine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The engine's videos: a surface over the game, begin, end and errors reported back. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private ActivityMain activity;
    private JNIInterface jni;
    private String clip;

    @Before
    public void setUp() throws Exception {
        NativeEngine.clear();
        // 3000 ms of media and a 100 ms preparation delay for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 100));
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        jni = activity.getJNIInterface();
        File file = new File(activity.getFilesDir(), "clip.mp4");
        // An empty file is enough: the path must exist, and the provider above supplies the media
        // info.
        file.createNewFile();
        clip = file.getPath();
    }

    private void idleFor(long millis) {
        // Advances the main looper's clock, running delayed tasks such as the end of preparation
        // and the end of the clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The video's surface on the screen, or null; the window creates it as it comes up. */
    private SurfaceView surface() {
        // The video surface is added to the same parent as the GL view.
        ViewGroup layout = (ViewGroup) activity.getGLSurfaceView().getParent();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // The GL view is itself a SurfaceView, so it is excluded by identity.
            if (layout.getChildAt(i) instanceof SurfaceView && layout.getChildAt(i) != activity.getGLSurfaceView()) {
                return (SurfaceView) layout.getChildAt(i);
            }
        }
        return null;
    }

    private SurfaceView showSurface() {
        SurfaceView view = surface();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterates a copy, so a callback that changes the holder's list does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        // 100 ms covers the preparation delay, so playback starts.
        idleFor(100);
        return view;
    }

    /** The states the engine was told of for that video, in order. */
    private static List<Integer> states(int id) {
        List<Integer> states = new ArrayList<>();
        for (NativeEngine.Call call : NativeEngine.calls()) {
            // args[0] is the video id and args[1] the state.
            if (call.name.equals("ufoVideoCallback") && (Integer) call.args[0] == id) states.add((Integer) call.args[1]);
        }
        return states;
    }

    @Test
    public void videoPlaysOnItsSurfaceUntilItEnds() {
        int id = jni.ufoVideoPlay(clip, false, 0.5f);
        // Runs the posted play, so the player is in mMediaPlayerVideo under its id.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = jni.mMediaPlayerVideo.get(id);
        showSurface();
        // The start is reported only after the surface exists and preparation ends.
        assertEquals(List.of(JNIInterface.VIDEO_START), states(id));
        assertTrue(jni.ufoVideoIsPlaying(id));

        jni.ufoVideoPause();
        // Time does not advance a paused video, so 5 s here brings no finish.
        idleFor(5000);
        assertFalse(jni.ufoVideoIsPlaying(id));
        jni.ufoVideoResume();
        jni.ufoVideoVolume(0.2f);
        assertEquals(0.2f, shadowOf(player).getLeftVolume(), 0f);
        jni.ufoVideoPause(id);
        assertFalse(jni.ufoVideoIsPlaying(id));
        jni.ufoVideoResume(id);
        jni.ufoVideoVolume(id, 0.7f);
        // One volume value applies to both channels, so the right channel holds 0.7 as well.
        assertEquals(0.7f, shadowOf(player).getRightVolume(), 0f);

        // Under 3000 ms of the clip has played, so 3000 ms more reaches its end.
        idleFor(3000);
        assertEquals(List.of(JNIInterface.VIDEO_START, JNIInterface.VIDEO_FINISH), states(id));
        // The surface is removed once the video finishes.
        assertNull(surface());
        // the engine stops the ended video
        jni.ufoVideoStop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void errorsStopAndMissingVideosReachTheEngine() {
        // a video that names no file
        assertEquals(0, jni.ufoVideoPlay("/video/none.mp4", false, 1f));
        // A missing file gets id 0, and its not-found state is reported under that id.
        assertEquals(List.of(JNIInterface.VIDEO_NOT_FOUND), states(0));

        int id = jni.ufoVideoPlay(clip, false, 1f);
        shadowOf(Looper.getMainLooper()).idle();
        showSurface();
        // Fires the player's error listener as a device would on a failed decode.
        shadowOf(jni.mMediaPlayerVideo.get(id)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idleFor(100);
        assertEquals(List.of(JNIInterface.VIDEO_START, JNIInterface.VIDEO_ERROR), states(id));
        // An error removes the surface just as a finish does.
        assertNull(surface());
        jni.ufoVideoStop(id);
        shadowOf(Looper.getMainLooper()).idle();

        // the engine stops a video: its surface goes
        int next = jni.ufoVideoPlay(clip, false, 1f);
        shadowOf(Looper.getMainLooper()).idle();
        showSurface();
        jni.ufoVideoStop(next);
        shadowOf(Looper.getMainLooper()).idle();
        // A stop from the engine also removes the surface.
        assertNull(surface());
        assertFalse(jni.ufoVideoIsPlaying(next));
    }

    @Test
    public void aLoopingVideoPlaysOnPastItsEnd() {
        int id = jni.ufoVideoPlay(clip, true, 1f);
        shadowOf(Looper.getMainLooper()).idle();
        showSurface();
        // 4000 ms passes the 3000 ms end, yet a looping clip reports no finish.
        idleFor(4000);
        assertEquals(List.of(JNIInterface.VIDEO_START), states(id));
        assertTrue(jni.ufoVideoIsPlaying(id));
    }
}
