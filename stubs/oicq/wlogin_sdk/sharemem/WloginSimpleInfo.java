// Part of the sign-in SDK stand-in (see oicq.wlogin_sdk.request.WtloginHelper): the basic facts of a
// logged-in account, filled by WtloginHelper.GetBasicUserInfo.
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
    public long _uin;
}
