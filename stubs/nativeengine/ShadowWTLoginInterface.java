// Part of the native engine stand-in (see NativeEngine): records what WTLoginInterface's native
// login callbacks tell the engine.
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each static shadow only adds its arguments to NativeEngine's call list. NativeEngine.Call prints
 * byte arrays as their length and first 16 bytes in hex.
 */
@Implements(className = "com.tencent.wtlogin.WTLoginInterface")
public class ShadowWTLoginInterface {
    @Implementation
    protected static void ufoOnChangeTokenContentError(String errMsg) {
        NativeEngine.record("ufoOnChangeTokenContentError", errMsg);
    }

    @Implementation
    protected static void ufoOnChangeTokenSucc(long uin, byte[] pcqqGameSt, byte[] mqqGameSt, byte[] a8, byte[] encryptA8AuthData, byte[] encryptD3AuthData, String sid, String skey) {
        NativeEngine.record("ufoOnChangeTokenSucc", uin, pcqqGameSt, mqqGameSt, a8, encryptA8AuthData, encryptD3AuthData, sid, skey);
    }

    @Implementation
    protected static void ufoOnLoginFailed(String userId, int errorCode, String errMsg) {
        NativeEngine.record("ufoOnLoginFailed", userId, errorCode, errMsg);
    }

    @Implementation
    protected static void ufoOnLoginPassError(String userId, String errMsg) {
        NativeEngine.record("ufoOnLoginPassError", userId, errMsg);
    }

    @Implementation
    protected static void ufoOnLoginRecvVerifyCode(String userId, byte[] verifyCode, String errMsg) {
        NativeEngine.record("ufoOnLoginRecvVerifyCode", userId, verifyCode, errMsg);
    }

    @Implementation
    protected static void ufoOnLoginTimeout(String userId) {
        NativeEngine.record("ufoOnLoginTimeout", userId);
    }

    @Implementation
    protected static void ufoOnRefreshSidSucc(String userId) {
        NativeEngine.record("ufoOnRefreshSidSucc", userId);
    }

    @Implementation
    protected static void ufoOnSendChangeTokenException(String userId) {
        NativeEngine.record("ufoOnSendChangeTokenException", userId);
    }

    @Implementation
    protected static void ufoOnSendLoginMsgError(String userId, int errorCode, String errMsg) {
        NativeEngine.record("ufoOnSendLoginMsgError", userId, errorCode, errMsg);
    }

    @Implementation
    protected static void ufoOnWTLoginSucc(byte[] data1, byte[] data2, byte[] data3, byte[] data4, byte[] data5, byte[] data6, byte[] data7, byte[] data8, byte[] data9, byte[] data10, byte[] data11, byte[] data12, byte[] data13, byte[] data14, byte[] data15, byte[] data16, byte[] data17) {
        NativeEngine.record("ufoOnWTLoginSucc", data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, data15, data16, data17);
    }
}
