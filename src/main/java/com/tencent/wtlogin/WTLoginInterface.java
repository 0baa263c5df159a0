/*
 * Forwards login outcomes from the IGameLoginListener callbacks to native methods, first moving
 * each one onto the thread of an Android Handler. onLoginFailed, onLoginRecvVerifyCode and
 * onChangeTokenSucc post Messages that carry the user id, error code and message in the Bundle and
 * the verify-code image in obj; the other callbacks have empty bodies. handleMessage dispatches on
 * what: token success reads the token fields that WtloginManager holds statically, a failure gets
 * a tip chosen from its error code, and a verify-code request passes the image bytes on. Every
 * null array or string is replaced by an empty one before it reaches native code.
 */
package com.tencent.wtlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WTLoginInterface implements IGameLoginListener {
    /**
     * Bundle keys written by the posting callbacks and read back in handleMessage, so both sides
     * must use the same key.
     */
    private static final String KEY_ERROR_CODE = "key_error_code";
    private static final String KEY_ERROR_MSG = "key_error_msg";
    private static final String KEY_UIN = "key_uin";
    /**
     * Values for Message.what; handleMessage acts only on MSG_ID_CHANGE_TOKEN_SUC,
     * MSG_ID_LOGIN_FAIL and MSG_ID_VERIFY_CODE.
     */
    private static final byte MSG_ID_CHANGE_TOKEN_SUC = 9;
    private static final byte MSG_ID_FRESH_SID_SUC = 10;
    private static final byte MSG_ID_LOGIN_FAIL = 3;
    private static final byte MSG_ID_LOGIN_SUC = 8;
    private static final byte MSG_ID_PASSWD_FAIL = 4;
    private static final byte MSG_ID_SEND_LOGIN_FAIL = 1;
    private static final byte MSG_ID_SEND_TOKE_FAIL = 5;
    private static final byte MSG_ID_TIMEOUT_FAIL = 2;
    private static final byte MSG_ID_TOKEN_CONTENT_MSG = 6;
    private static final byte MSG_ID_VERIFY_CODE = 7;
    private static final String TAG = "MSFInterface";
    private Context context;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction must happen on a thread that has a Looper (Android throws otherwise), and every
     * native callback below then runs on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // For the empty token-success message getData() yields an empty Bundle, so these come
            // back as null, 0 and null; that branch does not use them.
            String uin = msg.getData().getString(KEY_UIN);
            int errorCode = msg.getData().getInt(KEY_ERROR_CODE);
            String tips = msg.getData().getString(KEY_ERROR_MSG);
            // Token data is read from the static fields of WtloginManager when the message is
            // handled, not when it is posted. A reset through WtloginManager.init() in between
            // sends uin 0 and empty arrays and strings.
            if (msg.what == MSG_ID_CHANGE_TOKEN_SUC) {
                ufoOnChangeTokenSucc(WtloginManager.myAccount == null ? 0 : WtloginManager.myAccount._uin, WtjniSecurityByteArray(WtloginManager.PCQQGAME_ST), WtjniSecurityByteArray(WtloginManager.MQQGAME_ST), WtjniSecurityByteArray(WtloginManager.A8), WtjniSecurityByteArray(WtloginManager.encryptA8AuthData), WtjniSecurityByteArray(WtloginManager.encryptD3AuthData), WtjniSecurityString(WtloginManager.Sid), WtjniSecurityString(WtloginManager.Skey));
                return;
            }
            // A tip is chosen from the error code only when the callback gave no message; a
            // non-empty message is passed on unchanged.
            if (msg.what == MSG_ID_LOGIN_FAIL) {
                if (tips == null || tips.length() <= 0) {
                    if (errorCode == WtloginConst.A2OverTime) {
                        tips = getWtErrorTip(tips, "\u767b\u5f55\u5931\u8d25,\u8bf7\u91cd\u8bd5!");
                    }
                    // The first matching branch wins: code 33, shared by UinBlack and
                    // RESULT_UinInBlacklist, gets the UinBlack text, and code 4 with an empty
                    // message gets the RESULT_VerifyCodeErr text. A code that matches no branch
                    // gets the text at the end.
                    if (errorCode == WtloginConst.RESULT_A2TimeOut) {
                        tips = getWtErrorTip(tips, "\u767b\u5f55\u5931\u8d25,\u8bf7\u91cd\u8bd5!");
                    } else if (errorCode == WtloginConst.UinBlack) {
                        tips = getWtErrorTip(tips, (tips == null || tips.length() <= 0) ? "\u60a8\u7684\u5e10\u53f7\u7531\u4e8e\u5b58\u5728\u5b89\u5168\u98ce\u9669,\u5df2\u542f\u7528\u4e34\u65f6\u767b\u9646\u9650\u5236,\u89e3\u9664\u9650\u5236\u540e\u5373\u53ef\u6b63\u5e38\u767b\u9646\u3002\u89e3\u9664\u5730\u5740\uff1ahttp://aq.qq.com/xz" : tips);
                    } else if (errorCode == WtloginConst.RESULT_UinErr || errorCode == WtloginConst.RESULT_PasswdErr) {
                        tips = getWtErrorTip(tips, "\u5e10\u53f7\u6216\u5bc6\u7801\u9519\u8bef");
                    } else if (errorCode == WtloginConst.RESULT_VerifyCodeErr) {
                        tips = getWtErrorTip(tips, (tips == null || tips.length() <= 0) ? "\u9a8c\u8bc1\u7801\u9519\u8bef" : tips);
                    } else if (errorCode == WtloginConst.RESULT_NameErr) {
                        tips = getWtErrorTip(tips, "name\u8d26\u53f7\u4e0d\u5b58\u5728\uff0c\u6216\u975e\u6cd5\uff01");
                    } else if (errorCode == WtloginConst.RESULT_SCForbidden) {
                        tips = getWtErrorTip(tips, "\u5b89\u5168\u4e2d\u5fc3\u4e0d\u5141\u8bb8\u767b\u5f55\uff01");
                    } else if (errorCode == WtloginConst.RESULT_TimeOut) {
                        tips = getWtErrorTip(tips, "\u5305\u4f53\u9519\u8bef\uff0c\u6216\u8d85\u65f6\uff0c\u6216\u975e\u6cd5\u8bf7\u6c42\uff01");
                    } else if (errorCode == WtloginConst.RESULT_TooMuchLogin) {
                        tips = getWtErrorTip(tips, "\u9891\u7e41\u767b\u5f55\u6216\u6ca1\u6709\u8282\u70b9\u53ef\u7528\uff01");
                    } else if (errorCode == WtloginConst.RESULT_UinErr) {
                        tips = getWtErrorTip(tips, "\u53f7\u7801\u4e0d\u5b58\u5728\uff01");
                    } else if (errorCode == WtloginConst.RESULT_UinFreeze) {
                        tips = getWtErrorTip(tips, "\u5e10\u53f7\u51bb\u7ed3\uff01");
                    } else if (errorCode == WtloginConst.RESULT_UinInBlacklist) {
                        tips = getWtErrorTip(tips, "\u5e10\u53f7\u662f\u9ed1\u540d\u5355\uff01");
                    } else if (errorCode == WtloginConst.RESULT_UinBlock) {
                        tips = getWtErrorTip(tips, "\u5c01\u53f7\u7981\u6b62\u767b\u5f55\uff01");
                    } else if (errorCode == WtloginConst.RESULT_UinLock) {
                        tips = getWtErrorTip(tips, "\u53f7\u7801\u9501\u5b9a\uff01");
                    } else if (errorCode == WtloginConst.RESULT_SCVerifyCodeErr) {
                        tips = getWtErrorTip(tips, "\u9a8c\u8bc1\u7801\u76f8\u5173\u9519\u8bef\uff01");
                    } else {
                        tips = getWtErrorTip(tips, "\u767b\u5f55\u5931\u8d25,\u8bf7\u7a0d\u540e\u518d\u8bd5!");
                    }
                }
                // A null uin becomes an empty string before the native call.
                WTLoginInterface.ufoOnLoginFailed(WtjniSecurityString(uin), errorCode, WtjniSecurityString(tips));
                // Drops login-failure messages already queued behind this one, so a burst of
                // failures that is posted before this ran reaches native code only once.
                removeMessages(msg.what);
            } else if (msg.what == MSG_ID_VERIFY_CODE) {
                // The image bytes come from msg.obj, not the Bundle; a null image becomes an empty
                // array, and the message argument is passed as an empty string.
                WTLoginInterface.ufoOnLoginRecvVerifyCode(WtjniSecurityString(uin), WtjniSecurityByteArray((byte[]) msg.obj), WtjniSecurityString(""));
            }
        }
    };

    /**
     * Implemented in native code; the calls to these are made from handleMessage, on the handler's
     * thread.
     */
    public static native void ufoOnChangeTokenContentError(String errMsg);

    public static native void ufoOnChangeTokenSucc(long uin, byte[] pcqqGameSt, byte[] mqqGameSt, byte[] a8, byte[] encryptA8AuthData, byte[] encryptD3AuthData, String sid, String skey);

    public static native void ufoOnLoginFailed(String userId, int errorCode, String errMsg);

    public static native void ufoOnLoginPassError(String userId, String errMsg);

    public static native void ufoOnLoginRecvVerifyCode(String userId, byte[] verifyCode, String errMsg);

    public static native void ufoOnLoginTimeout(String userId);

    public static native void ufoOnRefreshSidSucc(String userId);

    public static native void ufoOnSendChangeTokenException(String userId);

    public static native void ufoOnSendLoginMsgError(String userId, int errorCode, String errMsg);

    public static native void ufoOnWTLoginSucc(byte[] data1, byte[] data2, byte[] data3, byte[] data4, byte[] data5, byte[] data6, byte[] data7, byte[] data8, byte[] data9, byte[] data10, byte[] data11, byte[] data12, byte[] data13, byte[] data14, byte[] data15, byte[] data16, byte[] data17);

    public WTLoginInterface(Context context) {
    }

    public WTLoginInterface() {
    }

    public void onSendLoginMsgError(String userId, int nCode, String errMsg) {
    }

    /**
     * Callable from any thread: the outcome is copied into a pooled Message and handled later by
     * handleMessage, which calls ufoOnLoginFailed.
     */
    public void onLoginFailed(String userId, int errorCode, String errMsg) {
        Message message = this.handler.obtainMessage();
        message.what = MSG_ID_LOGIN_FAIL;
        message.getData().putString(KEY_UIN, userId);
        message.getData().putInt(KEY_ERROR_CODE, errorCode);
        message.getData().putString(KEY_ERROR_MSG, errMsg);
        this.handler.sendMessage(message);
    }

    public void onLoginTimeout(String userId) {
    }

    public void onLoginSucc(WloginSimpleInfo wloginSimpleInfo) {
    }

    /**
     * Native callees get an empty array instead of null; a non-null array is passed on as the same
     * object, not as a copy.
     */
    private byte[] WtjniSecurityByteArray(byte[] b) {
        if (b == null) {
            return new byte[0];
        }
        return b;
    }

    /**
     * Same guard for strings: null becomes the empty string, and anything else is returned as it
     * is.
     */
    private String WtjniSecurityString(String b) {
        if (b == null) {
            return "";
        }
        return b;
    }

    public void OnLoginSucc(byte[] sigInfo, byte[] data1, byte[] data2, byte[] data3, byte[] data4, byte[] data5, byte[] data6, byte[] data7, byte[] data8, byte[] data9, byte[] data10, byte[] data11, byte[] data12, byte[] data13, byte[] data14, byte[] data15, byte[] data16) {
    }

    /**
     * The image rides in obj and the user id in the Bundle; errMsg is not forwarded.
     */
    public void onLoginRecvVerifyCode(String userId, byte[] verifyCode, String errMsg) {
        Message message = this.handler.obtainMessage();
        message.what = MSG_ID_VERIFY_CODE;
        message.obj = verifyCode;
        message.getData().putString(KEY_UIN, userId);
        this.handler.sendMessage(message);
    }

    public void onLoginPassError(String userId, String errMsg) {
    }

    public void onSendChangeTokenException(String userId) {
    }

    public void onChangeTokenContentError(String errMsg) {
    }

    /**
     * Sends no data: the handler reads the token fields from WtloginManager when it runs, so the
     * manager must have stored them before calling this, as its OnGetSt does.
     */
    public void onChangeTokenSucc() {
        this.handler.sendEmptyMessage(MSG_ID_CHANGE_TOKEN_SUC);
    }

    /**
     * Returns defaultTip whatever tips holds, so each branch's fixed text replaces the empty
     * message.
     */
    private String getWtErrorTip(String tips, String defaultTip) {
        return defaultTip;
    }

    public void onRefreshSidSucc(String strUin) {
    }

    public void onResume() {
    }
}
