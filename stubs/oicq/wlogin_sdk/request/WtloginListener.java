// Part of the sign-in SDK stand-in (see WtloginHelper): how WtloginHelper answers a request.
package oicq.wlogin_sdk.request;

public interface WtloginListener {
    /**
     * ret 0: the tickets are in sigInfo. ret 2: a picture code is asked for
     * (WtloginHelper.GetPictureData). Any other ret: the request was refused with that code.
     */
    void OnGetSt(String account, WUserSigInfo sigInfo, int ret);
}
