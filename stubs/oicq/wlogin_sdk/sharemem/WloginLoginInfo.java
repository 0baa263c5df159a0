// Part of the sign-in SDK stand-in (see oicq.wlogin_sdk.request.WtloginHelper): one account kept on
// this device after a login, as listed by WtloginHelper.GetAllLoginInfo.
package oicq.wlogin_sdk.sharemem;

public class WloginLoginInfo {
    public long mUin;

    public WloginLoginInfo(long uin) {
        mUin = uin;
    }
}
