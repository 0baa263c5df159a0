// Part of the native engine stand-in (see NativeEngine): records the audio buffers that Audio
// hands to the engine; a buffer callback takes the whole length it is given.
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.tencent.jni.Audio")
public class ShadowAudio {
    @Implementation
    protected int ufoChirpSend(byte[] arr) {
        NativeEngine.record("ufoChirpSend", arr);
        return 0;
    }

    @Implementation
    protected int ufoChirpRecv() {
        NativeEngine.record("ufoChirpRecv");
        return 0;
    }

    @Implementation
    protected int audioOutputNotifyCallback(int audioHandle, int callback, int length, byte[] ptrbuf) {
        NativeEngine.record("audioOutputNotifyCallback", audioHandle, callback, length, ptrbuf);
        return length;
    }

    @Implementation
    protected int audioInputNotifyCallback(int audioHandle, int callback, int length, byte[] ptrbuf) {
        NativeEngine.record("audioInputNotifyCallback", audioHandle, callback, length, ptrbuf);
        return length;
    }
}
