/*
 * Declares static native functions through which Java passes lifecycle, focus, touch, key, sensor,
 * text-input and platform-callback events into native code, and reads a few values back, such as
 * data-root paths and a version number. Only qqtexasShare has a Java body: it logs the shared
 * content under the ufoshare tag and then forwards both arguments unchanged to ufoShare.
 */
package com.tencent.gles;

import android.content.res.AssetManager;
import android.util.Log;

import com.tencent.jni.JNIInterface;

/**
 * Any call here throws UnsatisfiedLinkError unless a loaded native library provides the matching
 * function, so the library must be loaded before the first call.
 */
public class GLThread {
    //JNI methods
    public static native void ufoInit(JNIInterface jniInterface);


    public static native void ufoGetFocus();

    public static native String ufoGetAppDataRoot();

    public static native String ufoFileRootExt();

    public static native void ufoHandleLaunchOptions();

    public static native void ufoGeneralPlatformRequestComplete(int requestId, byte[] data);

    // 创建gles上下文
    public static native void ufoContextCreated();

    // 窗口大小改变
    public static native void ufoOnSizeChanged(int width, int height);

    public static native int ufoGameVersion();

    // 推出游戏
    public static native void ufoContextDestroy();

    // 事件回调消息
    public static native void ufoOnTouchDown(int id, int x, int y);

    public static native void ufoOnTouchMove(int id, int x, int y);

    public static native void ufoOnTouchUp(int id, int x, int y);

    public static native void ufoOnKeysDown(int key);

    public static native void ufoOnKeysUp(int key);

    public static native void ufoLostFocus();

    public static native void ufoOnButtonAction(String viewFlag, int action);

    public static native void ufoOnTextChanged(String viewFlag, String newText, String oldText);

    public static native void ufoOnTextDone(String viewFlag);

    public static native void ufoOnAccelerometer(double x, double y, double z, double timestamp);

    public static native boolean ufoOnWirelessSignalChanged(int eType, int value);

    public static native void ufoOnCaptureRsp(int ret, byte[] buffer);

    public static native void ufoVideoCallback(int videoId, int state);

    public static native void ufoOnWXShareRsp(int result, String extInfo);

    public static native void ufoOnMessageSent(boolean success);

    public static native void ufoShare(int shareType, String content);

    public static native void ufoInterfaceExCallback(int action, byte[] param);

    public static native boolean ufoAndroidSetAasset(AssetManager assetManager);

    /**
     * Logs the whole content string before sharing it, so whatever is shared also appears in the
     * device log.
     */
    public static void qqtexasShare(int shareType, String content) {
        Log.i("ufoshare", "qqtexasShare:" + content);
        ufoShare(shareType, content);
    }


    public static native void ufoResume();

    public static native void ufoPause();
}
