package com.tencent.wtlogin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.jni.JNIInterface;
import com.tencent.jni.ModelID;
import com.tencent.main.ActivityMain;

import java.lang.reflect.Method;
import java.security.MessageDigest;

import nativeengine.NativeEngine;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WtloginTest {
    private JNIInterface jni;

    @Before
    public void setUp() {
        WtloginManager.init();
        WtloginManager.instance = null;
        jni = Robolectric.buildActivity(ActivityMain.class).setup().get().getJNIInterface();
        NativeEngine.clear();
    }

    /** As the engine asks: account, "true" when a password digest comes, the digest as ints. */
    private void login(String uin, String password) throws Exception {
        int[] digest = null;
        if (password != null) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            digest = new int[md5.length];
            for (int i = 0; i < md5.length; i++) {
                digest[i] = md5[i];
            }
        }
        jni.ufoRequestAction(ModelID.MODEL_ID_WT_LOGIN, new String[] {uin, String.valueOf(password != null)}, digest);
    }

    private static Object[] engine(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        NativeEngine.Call call = NativeEngine.last(name);
        return call == null ? null : call.args;
    }

    @Test
    public void loginHandsTheTicketsToTheEngine() throws Exception {
        assertTrue(jni.isWtNeedLoginWithPwd("20001"));
        login("20001", "secret");
        Object[] tokens = engine("ufoOnChangeTokenSucc");
        assertArrayEquals(new Object[] {20001L, WtloginManager.PCQQGAME_ST, WtloginManager.MQQGAME_ST, WtloginManager.A8,
                WtloginManager.encryptA8AuthData, WtloginManager.encryptD3AuthData, WtloginManager.Sid, WtloginManager.Skey}, tokens);
        assertEquals(22, ((byte[]) tokens[1]).length);
        assertEquals(4, ((byte[]) tokens[3]).length);
        assertEquals(32, ((byte[]) tokens[4]).length);
        assertEquals(32, ((String) tokens[6]).length());
        assertFalse(jni.isWtNeedLoginWithPwd("20001"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JNIInterface")) {
            assertFalse(item.msg, item.msg.startsWith("intArray")); // the password digest
        }
    }

    @Test
    public void resetBeforeQueuedTokensAreSentSendsEmptyData() throws Exception {
        login("20001", "secret");
        shadowOf(Looper.getMainLooper()).runOneTask(); // the login answer queues the tokens for the engine
        WtloginManager.init();
        assertArrayEquals(new Object[] {0L, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], "", ""},
                engine("ufoOnChangeTokenSucc"));
    }

    @Test
    public void refusedPasswordVerifyCodeRoundAndCancel() throws Exception {
        // The stand-in refuses the digest of the empty password; the engine gets the tip for code 1.
        login("10001", "");
        assertArrayEquals(new Object[] {"10001", 1, "\u5e10\u53f7\u6216\u5bc6\u7801\u9519\u8bef"}, engine("ufoOnLoginFailed"));
        assertNull(NativeEngine.last("ufoOnChangeTokenSucc"));
        assertTrue(jni.isWtNeedLoginWithPwd("10001"));

        // An account ending in 00 is asked for a picture code; a wrong code fails with 4, a refresh
        // shows a new picture, and the code read off it gives the tickets.
        login("12300", "pw");
        Object[] picture = engine("ufoOnLoginRecvVerifyCode");
        assertEquals("12300", picture[0]);
        jni.ufoRequestAction(ModelID.MODEL_ID_SEND_WT_VERIFYCODE, new String[] {"12300", "zzzz"}, null);
        assertArrayEquals(new Object[] {"12300", 4, "\u9a8c\u8bc1\u7801\u9519\u8bef"}, engine("ufoOnLoginFailed"));
        jni.ufoRequestAction(ModelID.MODEL_ID_REFRESH_WT_VERIFYCODE, new String[] {"12300"}, null);
        String code = new String((byte[]) engine("ufoOnLoginRecvVerifyCode")[1]);
        assertFalse(new String((byte[]) picture[1]).equals(code));
        jni.ufoRequestAction(ModelID.MODEL_ID_SEND_WT_VERIFYCODE, new String[] {"12300", code}, null);
        Object[] tokens = engine("ufoOnChangeTokenSucc");
        assertEquals(12300L, tokens[0]);
        assertNotNull(WtloginManager.getInstance().getSimpleAccount(12300L));

        // A stored account logs in again without a password and gets the same Sid.
        NativeEngine.clear();
        login("12300", null);
        assertEquals(tokens[6], engine("ufoOnChangeTokenSucc")[6]);

        // Cancel drops the pending request: nothing reaches the engine and no account is kept.
        NativeEngine.clear();
        login("55501", "pw");
        jni.ufoRequestAction(ModelID.MODEL_ID_CANCEL_WT_LOGIN, null, null);
        assertNull(engine("ufoOnChangeTokenSucc"));
        assertTrue(jni.isWtNeedLoginWithPwd("55501"));
        login("55501", "pw");
        assertEquals(55501L, engine("ufoOnChangeTokenSucc")[0]);
    }

    @Test
    public void teaAndAuthDataLayouts() throws Exception {
        // Published TEA vector (zero key, zero block) 41ea3a0a94baa940, then the pad block 08 x 8
        // chained; worked out once with a separate script.
        assertEquals("41EA3A0A94BAA940EC60C76B61757349", com.qq.taf.jce.HexUtil.bytes2HexStr(new TEACoding(new byte[16]).encode(new byte[8])));

        WtloginManager.myAccount = new WloginSimpleInfo();
        WtloginManager.myAccount._uin = 0x01020304;
        WtloginManager.A8 = new byte[] {(byte) 0xa1, (byte) 0xa2, (byte) 0xa3, (byte) 0xa4};
        WtloginManager.CRT_TIME = new byte[] {0x34, 0x12};
        WtloginManager.MQQGAME_ST = new byte[] {0, 1, 0x6b, 0x25, 0x2e, (byte) 0x82, 7};
        WtloginManager.MQQGAME_GTKEY_ST = new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        WtloginManager.PCQQGAME_GTKEY_ST = new byte[] {1, 2, 3};
        WtloginManager.PCQQGAME_ST = new byte[] {9, 8};

        // uin, length 6, A8, CRT_TIME, time from MQQGAME_ST bytes 2..5 (unsigned), appid 5, bid 6.
        assertEquals("010203040006A1A2A3A434126B252E82" + "0000000500000006", hex(call("getTA8Info", 5, 6)));
        // key length, key, ST length, ST, short 0, int 0.
        assertEquals("0003010203000209080000" + "00000000", hex(call("getTSSOSignInfo")));
        // TEA of the getTA8Info bytes above under MQQGAME_GTKEY_ST (worked out by the same script).
        assertEquals("7DC3440272B398D57A36A070ADA41B7E9383C5AB76F29886FCE6487263BB814E", hex(WtloginManager.getEncryptA8AuthData(5, 6)));
    }

    private static String hex(byte[] b) {
        return com.qq.taf.jce.HexUtil.bytes2HexStr(b);
    }

    private static byte[] call(String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
        }
        Method m = WtloginManager.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return (byte[]) m.invoke(null, args);
    }
}
