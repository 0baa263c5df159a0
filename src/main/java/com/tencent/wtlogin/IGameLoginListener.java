package com.tencent.wtlogin;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

/**
 * Callbacks from the QQ login (WtloginManager) to the game. WTLoginInterface implements them and
 * passes the results on to the native engine.
 */
public interface IGameLoginListener {
    void onSendLoginMsgError(String userId, int nCode, String errMsg);

    void onLoginFailed(String userId, int errorCode, String errMsg);

    void onLoginTimeout(String userId);

    void onLoginSucc(WloginSimpleInfo wloginSimpleInfo);

    void OnLoginSucc(byte[] sigInfo, byte[] data1, byte[] data2, byte[] data3, byte[] data4, byte[] data5, byte[] data6, byte[] data7, byte[] data8, byte[] data9, byte[] data10, byte[] data11, byte[] data12, byte[] data13, byte[] data14, byte[] data15, byte[] data16);

    void onLoginRecvVerifyCode(String userId, byte[] verifyCode, String errMsg);

    void onLoginPassError(String userId, String errMsg);

    void onSendChangeTokenException(String userId);

    void onChangeTokenContentError(String errMsg);

    void onChangeTokenSucc();

    void onRefreshSidSucc(String strUin);
}
