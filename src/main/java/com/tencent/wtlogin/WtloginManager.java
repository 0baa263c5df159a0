/*
 * Keeps one WtloginHelper and turns its asynchronous login results into static token state for the
 * whole process. login and refetchSid send requests for APPID_IM2MQQGAME plus the extra
 * APPID_IM2PCQQGAME. OnGetSt then does one of three things: it stores the returned data, builds
 * two payloads encoded by TEACoding with MQQGAME_GTKEY_ST and calls onChangeTokenSucc; or it
 * passes the verify-code picture on; or it reports a failure to the IGameLoginListener. Readers
 * such as WTLoginInterface take the stored data from the public static fields after that callback.
 * Call init(Context) before getInstance, and setGameLoginListener before login; the no-argument
 * init() only clears the static token fields.
 */
package com.tencent.wtlogin;

import android.content.Context;
import android.util.Log;

import com.qq.taf.jce.HexUtil;

import java.util.List;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WtloginManager {
    /**
     * Minimum lengths, 4 and 2 bytes, that checkTokenHasValue requires of A8 and CRT_TIME.
     */
    private static final byte A8_LENGTH = 4;
    /**
     * Main appid of every request; APPID_IM2PCQQGAME is requested as an extra appid, and GetSt and
     * GetStKey read each one's data back from the result.
     */
    private static final int APPID_IM2MQQGAME = 117440769;
    private static final int APPID_IM2PCQQGAME = 2106369;
    private static final byte CRT_TIME_LENGTH = 2;
    private static final int TIMEOUT = 30000;
    private static final String TAG = WtloginManager.class.getSimpleName();
    /**
     * Static and public: OnGetSt fills these, init() resets them to null, and other classes read
     * them directly.
     */
    public static byte[] A8 = null;
    public static byte[] CRT_TIME = null;
    private static Context gameContext = null;
    public static WtloginManager instance = null;
    public static long loginSuccessTimeStamp = 0;
    public static byte[] MQQGAME_GTKEY_ST = null;
    public static byte[] MQQGAME_ST = null;
    public static WloginSimpleInfo myAccount = null;
    public static byte[] PCQQGAME_GTKEY_ST = null;
    public static byte[] PCQQGAME_ST = null;
    public static String Sid = null;
    public static String Skey = null;
    public static byte[] encryptA8AuthData = null;
    public static byte[] encryptD3AuthData = null;
    private WtloginHelper helper = null;
    private IGameLoginListener gameLoginListener = null;

    private void handlePCQQgameStdata(String userId, WUserSigInfo userSigInfo) {
        PCQQGAME_ST = userSigInfo.GetSt(APPID_IM2PCQQGAME);
        PCQQGAME_GTKEY_ST = userSigInfo.GetStKey(APPID_IM2PCQQGAME);
        printData("PCQQGAME_ST", PCQQGAME_ST);
        printData("PCQQGAME_GTKEY_ST", PCQQGAME_GTKEY_ST);
    }

    /**
     * The key stored here is the TEACoding key for both payloads, and MQQGAME_ST supplies the
     * timestamp that getTimeStampFromD3AST reads.
     */
    private void handleMQQgameStdata(String userId, WUserSigInfo userSigInfo) {
        MQQGAME_ST = userSigInfo.GetSt(APPID_IM2MQQGAME);
        MQQGAME_GTKEY_ST = userSigInfo.GetStKey(APPID_IM2MQQGAME);
        printData("MQQGAME_ST", MQQGAME_ST);
        printData("MQQGAME_GTKEY_ST", MQQGAME_GTKEY_ST);
    }

    /**
     * A8 and CRT_TIME copied here go into the payload built by getTA8Info; sid and skey pass
     * through the logging setters.
     */
    private void handleSocialOpenStdata(String userId, WUserSigInfo userSigInfo) {
        A8 = userSigInfo._A8;
        CRT_TIME = userSigInfo._crtTime;
        setSid(userSigInfo._sid);
        setSkey(userSigInfo._skey);
        printData("A8", A8);
        printData("CRT_TIME", CRT_TIME);
    }

    /**
     * Creates the singleton only once; a later call, even with another context, keeps the first
     * instance and context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new WtloginManager(context);
        }
    }

    private WtloginManager(Context context) {
        gameContext = context;
        initLoginHelper(context);
        printDebugInfo();
    }

    private void printDebugInfo() {
        Log.d(TAG, "MSFManager.helper=" + this.helper + ",gameLoginListener=" + this.gameLoginListener);
        Log.d(TAG, "MSFManager.gameContext=" + gameContext);
    }

    private void initLoginHelper(Context context) {
        this.helper = new WtloginHelper(context);
        this.helper.SetListener(new WtloginListener() {
            public void OnGetSt(String userId, WUserSigInfo userSigInfo, int ret) {
                Log.d(TAG, "OnGetSt userId=" + userId + ",ret=" + ret);
                if (ret == WtloginConst.RESULT_Succ) {
                    // Order matters: the three store steps and myAccount must come before
                    // encryptA8AuthData, whose checkTokenHasValue guard needs A8, CRT_TIME,
                    // MQQGAME_GTKEY_ST and myAccount, and before the payload builders read the
                    // uin.
                    handleMQQgameStdata(userId, userSigInfo);
                    handlePCQQgameStdata(userId, userSigInfo);
                    handleSocialOpenStdata(userId, userSigInfo);
                    WloginSimpleInfo account = new WloginSimpleInfo();
                    helper.GetBasicUserInfo(userId, account);
                    myAccount = account;
                    encryptA8AuthData = encryptA8AuthData(0, 0);
                    encryptD3AuthData = encryptD3AuthData();
                    loginSuccessTimeStamp = System.currentTimeMillis();
                    printD3A8Info();
                    // The listener is told last, after every field is stored, because
                    // WTLoginInterface reads those fields when its message is handled; with no
                    // listener set, the result is only stored.
                    if (gameLoginListener != null) {
                        gameLoginListener.onChangeTokenSucc();
                    }
                } else if (ret == WtloginConst.RESULT_NeedVerifyCode) {
                    if (gameLoginListener != null) {
                        gameLoginListener.onLoginRecvVerifyCode(userId, helper.GetPictureData(userId), null);
                    }
                } else if (gameLoginListener != null) {
                    // Any other ret goes on with a null message, which leaves the tip to
                    // WTLoginInterface; with no listener set, the failure is dropped.
                    gameLoginListener.onLoginFailed(userId, ret, null);
                }
            }
        });
    }

    private void printData(String tag, byte[] data) {
        Log.d(TAG, tag + "(" + (data != null ? data.length : 0) + ")=" + HexUtil.bytes2HexStr(data));
    }

    /**
     * Falls back to the context saved by the constructor; if init(Context) never ran, the helper
     * is built with a null context.
     */
    public static WtloginManager getInstance() {
        if (instance == null) {
            instance = new WtloginManager(gameContext);
        }
        return instance;
    }

    public static String getSid() {
        return Sid;
    }

    public static void setSid(String mSid) {
        Log.d(TAG, "setSid sid:" + (mSid != null ? "<set>" : "null"));
        Sid = mSid;
    }

    public static String getSkey() {
        return Skey;
    }

    public static void setSkey(String skey) {
        Log.d(TAG, "setSkey skey:" + (skey != null ? "<set>" : "null"));
        Skey = skey;
    }

    public static byte[] getA8() {
        return A8;
    }

    public static byte[] getCrt_timeBytes() {
        return CRT_TIME;
    }

    public static short getCrt_time() {
        return getTimeStamp(CRT_TIME);
    }

    /**
     * Example: myAccount set, a 4-byte A8, a 2-byte CRT_TIME and a non-null MQQGAME_GTKEY_ST give
     * true; a 3-byte A8 gives false, and encryptA8AuthData then returns null.
     */
    public static boolean checkTokenHasValue() {
        return myAccount != null && A8 != null && A8.length >= A8_LENGTH && CRT_TIME != null && CRT_TIME.length >= CRT_TIME_LENGTH && MQQGAME_GTKEY_ST != null;
    }

    /**
     * Returns at once and the outcome arrives in OnGetSt; pwd is ignored when hasPwd is false.
     */
    public void login(String userId, boolean hasPwd, byte[] pwd) {
        Log.d(TAG, "login userId=" + userId + ",hasPwd=" + hasPwd);
        if (hasPwd) {
            this.helper.GetStWithPasswd(userId, APPID_IM2MQQGAME, new long[]{APPID_IM2PCQQGAME}, pwd, new WUserSigInfo());
        } else {
            this.helper.GetStWithoutPasswd(userId, APPID_IM2MQQGAME, new long[]{APPID_IM2PCQQGAME}, new WUserSigInfo());
        }
    }

    /**
     * code.getBytes() uses the platform default charset and throws NullPointerException when code
     * is null.
     */
    public void MSFsendLoginVerifyCode(String userId, String code) throws Exception {
        this.helper.CheckPictureAndGetSt(userId, code.getBytes(), new WUserSigInfo());
    }

    public void MSFrefreshLoginVerifyCode(String userId) throws Exception {
        this.helper.RefreshPictureData(userId, new WUserSigInfo());
    }

    /**
     * Same request as a password-less login, so a success again goes through OnGetSt and
     * overwrites the token fields.
     */
    public void refetchSid(String userId) throws Exception {
        this.helper.GetStWithoutPasswd(userId, APPID_IM2MQQGAME, new long[]{APPID_IM2PCQQGAME}, new WUserSigInfo());
    }

    /**
     * Leaves instance, helper and listener in place; afterwards getEncryptA8AuthData(0, 0) finds
     * no cached value, recomputes it, and gets null from the failing checkTokenHasValue.
     */
    public static void init() {
        setSid(null);
        setSkey(null);
        myAccount = null;
        PCQQGAME_GTKEY_ST = null;
        PCQQGAME_ST = null;
        MQQGAME_GTKEY_ST = null;
        MQQGAME_ST = null;
        A8 = null;
        CRT_TIME = null;
        encryptD3AuthData = null;
        encryptA8AuthData = null;
        loginSuccessTimeStamp = 0;
    }

    /**
     * After this, OnGetSt still stores results but reports nothing until setGameLoginListener is
     * called again.
     */
    public void clear() {
        this.gameLoginListener = null;
        gameContext = null;
    }

    /**
     * Cancels the pending request, then builds a new helper and listener from the saved context;
     * it does nothing when helper is null.
     */
    public void cancelLogin() {
        Log.d(TAG, "--[cancelLogin] =====");
        if (this.helper != null) {
            this.helper.CancelRequest();
            this.helper = null;
            initLoginHelper(gameContext);
        }
    }

    private static int getTimeStampFromD3AST() {
        int timeStamp = 0;
        // Big-endian int from bytes 2 to 5 of MQQGAME_ST: for example, bytes 00 00 01 02 there
        // give 258, and an array shorter than 6 bytes gives 0.
        if (!(MQQGAME_ST == null || MQQGAME_ST.length < 6)) {
            timeStamp = (((((MQQGAME_ST[2] << 24) + ((MQQGAME_ST[3] & 255) << 16)) + ((MQQGAME_ST[4] & 255) << 8)) + ((MQQGAME_ST[5] & 255) << 0)) + 0) + 0;
        }
        Log.d(TAG, "getTimeStampFromD3AST=" + timeStamp);
        return timeStamp;
    }

    // Reads the first two bytes as a little-endian short.
    private static short getTimeStamp(byte[] crt_time) {
        short timeStamp = 0;
        if (!(crt_time == null || crt_time.length < 2)) {
            // Example: crt_time {0x34, 0x12} gives 0x1234, which is 4660; a second byte of 0x80 or
            // more makes the short negative.
            timeStamp = (short) (0 + (((crt_time[1] & 255) << 8) + ((crt_time[0] & 255) << 0)));
        }
        Log.d(TAG, "getTimeStamp=" + timeStamp);
        return timeStamp;
    }

    /**
     * Only the (0, 0) pair is cached, by OnGetSt; any other pair is encoded again on each call and
     * is not stored.
     */
    public static byte[] getEncryptA8AuthData(int nAppid, int bid) {
        if (nAppid == 0 && bid == 0 && encryptA8AuthData != null) {
            return encryptA8AuthData;
        }
        return encryptA8AuthData(nAppid, bid);
    }

    private static byte[] encryptA8AuthData(int nAppid, int bid) {
        if (checkTokenHasValue()) {
            try {
                return new TEACoding(MQQGAME_GTKEY_ST).encode(getTA8Info(nAppid, bid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static byte[] encryptD3AuthData() {
        byte[] encodedData = null;
        try {
            encodedData = new TEACoding(MQQGAME_GTKEY_ST).encode(getTIEDInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedData;
    }

    /**
     * Writes the uin as an int (only its low 32 bits, or 0 when myAccount is null), then the
     * getTSSOSignInfo block, then the getTQQUserInfo result, then the MQQGAME_ST timestamp.
     */
    private static byte[] getTIEDInfo() {
        BytesWriter bw = new BytesWriter();
        long uin = 0;
        if (myAccount != null) {
            uin = myAccount._uin;
        }
        Log.d(TAG, "(int)WtloginUin=" + ((int) uin));
        bw.writeInt((int) uin);
        bw.write(getTSSOSignInfo());
        bw.write(getTQQUserInfo());
        bw.writeInt(getTimeStampFromD3AST());
        byte[] data = bw.toByteArray();
        Log.d(TAG, "getTIEDInfo.data=" + data.length);
        return data;
    }

    /**
     * Each array is written as a short length followed by its bytes, and a null one as length 0
     * with no bytes; a zero short and a zero int close the block.
     */
    private static byte[] getTSSOSignInfo() {
        BytesWriter bw = new BytesWriter();
        bw.writeShort(PCQQGAME_GTKEY_ST != null ? PCQQGAME_GTKEY_ST.length : 0);
        if (PCQQGAME_GTKEY_ST != null) {
            bw.write(PCQQGAME_GTKEY_ST);
        }
        bw.writeShort(PCQQGAME_ST != null ? PCQQGAME_ST.length : 0);
        if (PCQQGAME_ST != null) {
            bw.write(PCQQGAME_ST);
        }
        bw.writeShort(0);
        bw.writeInt(0);
        byte[] data = bw.toByteArray();
        Log.d(TAG, "getTSSOSignInfo.data.length=" + data.length);
        return data;
    }

    private static byte[] getTQQUserInfo() {
        return null;
    }

    private static byte[] getTA8Info(int nAppid, int bid) {
        BytesWriter bytesWriter = new BytesWriter();
        long uin = 0;
        if (myAccount != null) {
            uin = myAccount._uin;
        }
        Log.d(TAG, "getTA8Info WtloginUin=" + uin + ",(int)msfUin=" + ((int) uin) + "," + getTimeStamp(CRT_TIME));
        bytesWriter.writeInt((int) uin);
        Log.d(TAG, "getTA8Info A8 length=" + (A8 != null ? A8.length : 0) + ", A8=" + A8);
        Log.d(TAG, "getTA8Info CRT_TIME length=" + (CRT_TIME != null ? CRT_TIME.length : 0) + ", CRT_TIME=" + CRT_TIME);
        // Combined length of both arrays, for example 4 + 2 = 6; the arrays follow, then the
        // timestamp, nAppid and bid.
        bytesWriter.writeShort((A8 != null ? A8.length : 0) + (CRT_TIME != null ? CRT_TIME.length : 0));
        if (A8 != null) {
            bytesWriter.write(A8);
        }
        if (CRT_TIME != null) {
            bytesWriter.write(CRT_TIME);
        }
        bytesWriter.writeInt(getTimeStampFromD3AST());
        bytesWriter.writeInt(nAppid);
        bytesWriter.writeInt(bid);
        return bytesWriter.toByteArray();
    }

    /**
     * Counts the characters of the decimal form: 12345678901 has 11 and gives true, 1234567890
     * gives false, and a minus sign counts as well.
     */
    public static boolean ifTelecomsOperatorUin(long uinNum) {
        String uin = Long.toString(uinNum);
        return uin != null && uin.length() >= 11;
    }

    public static boolean ifTelecomsOperatorUin(String uin) {
        return uin != null && uin.length() >= 11;
    }

    public void setGameLoginListener(IGameLoginListener listener) {
        Log.d(TAG, "set.gameLoginListener=" + this.gameLoginListener + ",hallListener=" + listener);
        this.gameLoginListener = listener;
    }

    public List<WloginLoginInfo> getUserList() {
        return this.helper.GetAllLoginInfo();
    }

    public boolean isNeedLoginWithPwd(String uin) {
        return this.helper.IsNeedLoginWithPasswd(uin, APPID_IM2MQQGAME);
    }

    /**
     * Linear scan that returns the first entry whose mUin matches, or null when nothing matches or
     * the list is null.
     */
    public WloginLoginInfo getSimpleAccount(long uinNumber) {
        List<WloginLoginInfo> userList = getUserList();
        if (userList != null) {
            for (WloginLoginInfo simpleAccount : userList) {
                if (simpleAccount.mUin == uinNumber) {
                    return simpleAccount;
                }
            }
        }
        return null;
    }

    public void rmUserInfo(String uin) {
        if (this.helper != null) {
            this.helper.ClearUserLoginData(uin, APPID_IM2MQQGAME);
        }
    }

    /**
     * Logs each length with 0 for null, then prints every A8 and CRT_TIME byte as a signed decimal
     * (0xFF prints as -1), and finally logs both in hex.
     */
    public void printD3A8Info() {
        int i;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("onChangeTokenSucc.sid=").append(getSid()).append(",A8.length=");
        if (getA8() != null) {
            i = getA8().length;
        } else {
            i = 0;
        }
        stringBuffer.append(i).append(",PCQQGAME_GTKEY_ST.length=");
        if (PCQQGAME_GTKEY_ST != null) {
            i = PCQQGAME_GTKEY_ST.length;
        } else {
            i = 0;
        }
        stringBuffer.append(i).append(",PCQQGAME_ST.length=");
        if (PCQQGAME_ST != null) {
            i = PCQQGAME_ST.length;
        } else {
            i = 0;
        }
        stringBuffer.append(i).append(",MQQGAME_GTKEY_ST.length=");
        if (MQQGAME_GTKEY_ST != null) {
            i = MQQGAME_GTKEY_ST.length;
        } else {
            i = 0;
        }
        stringBuffer.append(i).append(",MQQGAME_ST.length=");
        if (MQQGAME_ST != null) {
            i = MQQGAME_ST.length;
        } else {
            i = 0;
        }
        stringBuffer.append(i);
        Log.d(TAG, stringBuffer.toString());
        byte[] a8 = getA8();
        if (a8 != null) {
            for (i = 0; i < a8.length; i++) {
                System.out.println("" + a8[i]);
            }
        }
        byte[] crtTime = getCrt_timeBytes();
        if (crtTime != null) {
            for (i = 0; i < crtTime.length; i++) {
                System.out.println("" + crtTime[i]);
            }
        }
        Log.d(TAG, "A8(16)=" + HexUtil.bytes2HexStr(a8) + ",crt_time(16)=" + HexUtil.bytes2HexStr(crtTime));
    }
}
