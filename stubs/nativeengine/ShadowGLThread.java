// Part of the native engine stand-in (see NativeEngine): answers GLThread's native methods,
// records each call, and gives plain answers where the engine returns something.
package nativeengine;

import android.content.res.AssetManager;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric each method here runs in place of the same-named native method of GLThread and
 * only adds a call to NativeEngine's list, so nothing is drawn, read or sent. The only state is
 * NativeEngine.jniInterface, which ufoInit sets. Until then, or if the reflective
 * ufoGetDataDirectory call fails, ufoGetAppDataRoot and ufoFileRootExt give null. ufoGameVersion,
 * ufoOnWirelessSignalChanged and ufoAndroidSetAasset give fixed answers.
 */
@Implements(className = "com.tencent.gles.GLThread")
public class ShadowGLThread {
    /** The engine keeps its files in the app's data folder, which it asks JNIInterface for. */
    private static String dataDirectory() {
        try {
            Object jni = NativeEngine.jniInterface;
            return jni == null ? null : (String) jni.getClass().getMethod("ufoGetDataDirectory").invoke(jni);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Implementation
    protected static void ufoInit(@ClassName("com.tencent.jni.JNIInterface") Object jniInterface) {
        NativeEngine.jniInterface = jniInterface;
        NativeEngine.record("ufoInit", jniInterface);
    }

    @Implementation
    protected static void ufoGetFocus() {
        NativeEngine.record("ufoGetFocus");
    }

    @Implementation
    protected static String ufoGetAppDataRoot() {
        NativeEngine.record("ufoGetAppDataRoot");
        return dataDirectory();
    }

    @Implementation
    protected static String ufoFileRootExt() {
        NativeEngine.record("ufoFileRootExt");
        return dataDirectory();
    }

    @Implementation
    protected static void ufoHandleLaunchOptions() {
        NativeEngine.record("ufoHandleLaunchOptions");
    }

    @Implementation
    protected static void ufoGeneralPlatformRequestComplete(int requestId, byte[] data) {
        NativeEngine.record("ufoGeneralPlatformRequestComplete", requestId, data);
    }

    @Implementation
    protected static void ufoContextCreated() {
        NativeEngine.record("ufoContextCreated");
    }

    @Implementation
    protected static void ufoOnSizeChanged(int width, int height) {
        NativeEngine.record("ufoOnSizeChanged", width, height);
    }

    @Implementation
    protected static int ufoGameVersion() {
        NativeEngine.record("ufoGameVersion");
        return 1;
    }

    @Implementation
    protected static void ufoContextDestroy() {
        NativeEngine.record("ufoContextDestroy");
    }

    @Implementation
    protected static void ufoOnTouchDown(int id, int x, int y) {
        NativeEngine.record("ufoOnTouchDown", id, x, y);
    }

    @Implementation
    protected static void ufoOnTouchMove(int id, int x, int y) {
        NativeEngine.record("ufoOnTouchMove", id, x, y);
    }

    @Implementation
    protected static void ufoOnTouchUp(int id, int x, int y) {
        NativeEngine.record("ufoOnTouchUp", id, x, y);
    }

    @Implementation
    protected static void ufoOnKeysDown(int key) {
        NativeEngine.record("ufoOnKeysDown", key);
    }

    @Implementation
    protected static void ufoOnKeysUp(int key) {
        NativeEngine.record("ufoOnKeysUp", key);
    }

    @Implementation
    protected static void ufoLostFocus() {
        NativeEngine.record("ufoLostFocus");
    }

    @Implementation
    protected static void ufoOnButtonAction(String viewFlag, int action) {
        NativeEngine.record("ufoOnButtonAction", viewFlag, action);
    }

    @Implementation
    protected static void ufoOnTextChanged(String viewFlag, String newText, String oldText) {
        NativeEngine.record("ufoOnTextChanged", viewFlag, newText, oldText);
    }

    @Implementation
    protected static void ufoOnTextDone(String viewFlag) {
        NativeEngine.record("ufoOnTextDone", viewFlag);
    }

    @Implementation
    protected static void ufoOnAccelerometer(double x, double y, double z, double timestamp) {
        NativeEngine.record("ufoOnAccelerometer", x, y, z, timestamp);
    }

    @Implementation
    protected static boolean ufoOnWirelessSignalChanged(int eType, int value) {
        NativeEngine.record("ufoOnWirelessSignalChanged", eType, value);
        return true;
    }

    @Implementation
    protected static void ufoOnCaptureRsp(int ret, byte[] buffer) {
        NativeEngine.record("ufoOnCaptureRsp", ret, buffer);
    }

    @Implementation
    protected static void ufoVideoCallback(int videoId, int state) {
        NativeEngine.record("ufoVideoCallback", videoId, state);
    }

    @Implementation
    protected static void ufoOnWXShareRsp(int result, String extInfo) {
        NativeEngine.record("ufoOnWXShareRsp", result, extInfo);
    }

    @Implementation
    protected static void ufoOnMessageSent(boolean success) {
        NativeEngine.record("ufoOnMessageSent", success);
    }

    @Implementation
    protected static void ufoShare(int shareType, String content) {
        NativeEngine.record("ufoShare", shareType, content);
    }

    @Implementation
    protected static void ufoInterfaceExCallback(int action, byte[] param) {
        NativeEngine.record("ufoInterfaceExCallback", action, param);
    }

    /** The stand-in reads nothing from the assets itself, so the app copies its res/ tree to storage. */
    @Implementation
    protected static boolean ufoAndroidSetAasset(AssetManager assetManager) {
        NativeEngine.record("ufoAndroidSetAasset", assetManager);
        return false;
    }

    @Implementation
    protected static void ufoResume() {
        NativeEngine.record("ufoResume");
    }

    @Implementation
    protected static void ufoPause() {
        NativeEngine.record("ufoPause");
    }
}
