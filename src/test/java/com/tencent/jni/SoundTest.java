package com.tencent.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.tencent.main.ActivityMain;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The engine's sounds: effects through SoundPool, music through MediaPlayer, from assets and files. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private ActivityMain activity;
    private JNIInterface jni;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // every track lasts 2 s; asset descriptors are told apart by their offset
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        jni = activity.getJNIInterface();
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void effectsAndMusicPlayPauseAndStop() {
        // the stand-in engine reads no assets, so its sounds are files
        String click = new File(activity.getFilesDir(), "click.ogg").getPath();
        int effect = jni.ufoSoundPlay(click, false, 0.5f, false, true);
        ShadowSoundPool pool = shadowOf(jni.mSoundPool);
        pool.notifyPathLoaded(click, true);
        assertEquals(effect, jni.ufoSoundPlay(click, true, 1f, false, true));
        List<ShadowSoundPool.Playback> played = pool.getPathPlaybacks(click);
        assertEquals(2, played.size());
        assertEquals(0.5f, played.get(0).leftVolume, 0f);
        assertEquals(-1, played.get(1).loop);

        int voice = jni.ufoSoundPlay(click, false, 1f, true, true);
        // an engine that reads its resources from the assets names them by asset path
        ReflectionHelpers.setField(activity, "mHasReadFromAssets", true);
        int music = jni.ufoSoundPlay("/sound/music.ogg", true, 0.8f, true, false);
        assertTrue(music != 0 && voice != 0 && jni.ufoSoundIsPlaying(music) && jni.ufoSoundIsPlaying(voice));
        idleFor(500);
        assertEquals(500, jni.ufoSoundCurrentTime(music));
        assertEquals(2000, jni.ufoSoundTotalTime(music));

        jni.ufoSoundVolume(0.3f);
        jni.ufoSoundVolume(music, 0.6f);
        assertEquals(0.3f, shadowOf(players.get(0)).getLeftVolume(), 0f);
        assertEquals(0.6f, shadowOf(players.get(1)).getLeftVolume(), 0f);

        jni.ufoSoundPause();
        assertFalse(jni.ufoSoundIsPlaying(music) || jni.ufoSoundIsPlaying(voice));
        idleFor(3000);
        jni.ufoSoundResume();
        jni.ufoSoundPause(music);
        assertTrue(jni.ufoSoundIsPlaying(voice) && !jni.ufoSoundIsPlaying(music));
        jni.ufoSoundResume(music);

        // the voice ends after its 2 s; the looping music goes on until stopped
        idleFor(2500);
        assertFalse(jni.ufoSoundIsPlaying(voice));
        assertEquals(0, jni.ufoSoundTotalTime(voice));
        assertTrue(jni.ufoSoundIsPlaying(music));
        jni.ufoSoundStop(music);
        assertFalse(jni.ufoSoundIsPlaying(music));

        // a stopped effect is unloaded, so it loads afresh when played again
        jni.ufoSoundStop(effect);
        assertTrue(jni.ufoSoundPlay(click, false, 1f, false, true) != effect);
        int again = jni.ufoSoundPlay("/sound/music.ogg", true, 1f, true, false);
        jni.ufoSoundStop();
        assertFalse(jni.ufoSoundIsPlaying(again));

        // a sound the assets lack plays nothing
        assertEquals(0, jni.ufoSoundPlay("/sound/none.ogg", false, 1f, true, false));
    }

    @Test
    public void effectsPlayAgainAfterAllSoundsStop() {
        jni.ufoSoundPlay(new File(activity.getFilesDir(), "click.ogg").getPath(), false, 1f, false, true);
        jni.ufoSoundStop();
        // Robolectric's pool still plays once released, so its player state tells: 0 is released
        assertTrue((int) ReflectionHelpers.getField(jni.mSoundPool, "mState") != 0);
    }
}
