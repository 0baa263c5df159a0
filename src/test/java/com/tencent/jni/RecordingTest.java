/*
 * Tests the audio bridge that JNIInterface and Audio expose to the engine, under Robolectric. A
 * shadow microphone feeds a constant signal, a shadow AudioTrack listener records the size of each
 * buffer played, and NativeEngine logs every call the Java side makes into the engine. Each test
 * builds a fresh ActivityMain after clearing that log, so the counts see only its own calls.
 * Recordings are checked through their files; streams are driven through Audio.audioInstance,
 * whose handle and callback id come back as the first arguments of the notify calls. tearDown
 * detaches the static listener and source so later tests do not inherit them.
 */
package com.tencent.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.main.ActivityMain;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** The microphone to a file and to the engine, and the engine's sound out to the speaker. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The activity's JNIInterface, the object the engine calls into.
     */
    private JNIInterface jni;
    private File dir;
    /**
     * One entry per buffer the speaker receives, holding its length; a CopyOnWriteArrayList, so
     * the test can poll it while other threads append.
     */
    private final List<Integer> written = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field so tearDown removes the same listener instance it added.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> written.add(data.length);

    @Before
    public void setUp() {
        NativeEngine.clear();
        // the microphone hears a steady 16-bit little-endian sample of 100, a buffer every 2 ms
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Paces reads at about one buffer every 2 ms; an interrupt returns 0 bytes
                    // without filling the buffer.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Steps two bytes per 16-bit sample: low byte 100 and high byte 0 give the value
                // 100 little-endian. An even size is assumed.
                for (int i = 0; i < size; i += 2) {
                    buffer[offset + i] = 100;
                    buffer[offset + i + 1] = 0;
                }
                // Reports the whole request as filled on every read.
                return size;
            }
        });
        // Registered before the activity is built, so no written buffer is missed.
        ShadowAudioTrack.addAudioDataListener(speaker);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        jni = activity.getJNIInterface();
        dir = activity.getFilesDir();
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
    }

    /**
     * Polls up to 500 times at 10 ms (about 5 s), then asserts once more, so a timeout fails with
     * the condition still false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Counts every logged call with that name since the last clear.
     */
    private static int count(String name) {
        int n = 0;
        for (NativeEngine.Call call : NativeEngine.calls()) if (call.name.equals(name)) n++;
        return n;
    }

    @Test
    public void recordingWritesThePcmAndItsLevel() throws Exception {
        File file = new File(dir, "voice.pcm");
        // 8000 Hz, mono, 16 bits, buffers of 320 bytes, 4 of them
        int id = jni.ufoStartAudioRecord(file.getPath(), 8000, 1, 16, 320, 4);
        // A positive id means the recording started; the same id stops it below.
        assertTrue(id > 0);
        // 640 bytes are two 320-byte buffers on disk.
        waitFor(() -> file.length() >= 640);
        // square root of the summed squares of one buffer: sqrt(160 * 100 * 100)
        assertEquals(1264, jni.ufoGetAudioRecordVolume());
        // 0 means the recording was stopped.
        assertEquals(0, jni.ufoStopAudioRecord(id));

        byte[] pcm = Files.readAllBytes(file.toPath());
        // The file only ever grows by whole 320-byte buffers.
        assertEquals(0, pcm.length % 320);
        byte[] sample = new byte[pcm.length];
        // Expected bytes: 100 at each even index and 0 at each odd one, the source's little-endian
        // samples.
        for (int i = 0; i < sample.length; i += 2) sample[i] = 100;
        assertArrayEquals(sample, pcm);
        // About 25 source buffers would arrive in 50 ms; an unchanged length shows nothing was
        // written after the stop.
        Thread.sleep(50);
        assertEquals(pcm.length, file.length());
        // an id that names no recording
        assertEquals(-1, jni.ufoStopAudioRecord(id));
    }

    @Test
    public void audioStreamsHandBuffersToAndFromTheEngine() throws Exception {
        Audio audio = Audio.audioInstance;
        // the engine's input stream: handle 5, its callback 7
        assertEquals(1, audio.java_ufoAudioInputCreate(8000, 1, 16, 320, 4, 7, 0, 5));
        // The first start returns 1; a second start of a running stream returns 0.
        assertEquals(1, audio.java_ufoAudioInputStart(5));
        assertEquals(0, audio.java_ufoAudioInputStart(5));
        // Two notifications show the stream delivers repeatedly, not just once.
        waitFor(() -> count("audioInputNotifyCallback") >= 2);
        NativeEngine.Call in = NativeEngine.last("audioInputNotifyCallback");
        // Create took the callback 7 and the handle 5 as its last arguments; the notify call
        // passes them back with the 320-byte length.
        assertEquals(Arrays.asList(5, 7, 320), Arrays.asList(in.args).subList(0, 3));
        // Byte 318 is the low byte of the last sample in the buffer, so it holds 100.
        assertEquals(100, ((byte[]) in.args[3])[318]);
        // Stopping all recordings also stops this input stream; 1 means something was stopped, and
        // the second call below returns 0.
        assertEquals(1, jni.ufoStopAllAudioRecord());
        int heard = count("audioInputNotifyCallback");
        Thread.sleep(50);
        assertEquals(heard, count("audioInputNotifyCallback"));
        assertEquals(0, jni.ufoStopAllAudioRecord());

        // the engine's output stream fills buffers that go to the speaker
        assertEquals(1, audio.java_ufoAudioOutputCreate(16000, 1, 16, 320, 4, 9, 0, 6));
        assertEquals(1, audio.java_ufoAudioOutputPlay(6));
        waitFor(() -> written.size() >= 2);
        assertEquals(1, audio.java_ufoAudioOutputStop(6));
        NativeEngine.Call out = NativeEngine.last("audioOutputNotifyCallback");
        assertEquals(Arrays.asList(6, 9, 320), Arrays.asList(out.args).subList(0, 3));
        assertEquals(Integer.valueOf(320), written.get(0));
        assertEquals(0, audio.java_ufoAudioOutputStop(6));
    }

    @Test
    public void aRecordingToAFileThatCannotBeOpenedFails() {
        // The "none" directory does not exist, so the file cannot be opened and the start returns
        // -1.
        assertEquals(-1, jni.ufoStartAudioRecord(new File(dir, "none/voice.pcm").getPath(), 8000, 1, 16, 320, 4));
    }

    @Test
    public void aRecordingWhoseRecorderCannotStartFails() {
        // Built straight from the manager's inner class, so it is started without going through
        // ufoStartAudioRecord.
        AudioRecordManager.AudioItem item = AudioRecordManager.getInstance().new AudioItem(8000, 1, 16, 320, 4, new File(dir, "voice.pcm").getPath());
        assertEquals(1, item.startRecord());
        assertEquals(1, item.stopRecord());
        // the stop released the recorder, so it cannot start again
        assertEquals(0, item.startRecord());
    }

    @Test
    public void anInputStreamWhoseRecorderCannotStartIsRefused() {
        Audio audio = Audio.audioInstance;
        audio.java_ufoAudioInputCreate(8000, 1, 16, 320, 4, 7, 0, 5);
        assertEquals(1, audio.java_ufoAudioInputStart(5));
        assertEquals(1, audio.java_ufoAudioInputStop(5));
        // the stop released the recorder, so it cannot start again
        assertEquals(0, audio.java_ufoAudioInputStart(5));
    }
}
