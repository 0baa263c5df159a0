// Part of the sign-in SDK stand-in (see WtloginHelper): the tickets one login request gave, filled
// by WtloginHelper before it answers the request with code 0.
package oicq.wlogin_sdk.request;

import java.util.HashMap;
import java.util.Map;

public class WUserSigInfo {
    final Map<Long, byte[]> st = new HashMap<>();
    final Map<Long, byte[]> stKey = new HashMap<>();
    public byte[] _A8;
    public byte[] _crtTime;
    public String _sid;
    public String _skey;

    /** The service ticket for appid, or null if the login did not ask for that appid. */
    public byte[] GetSt(long appid) {
        return st.get(appid);
    }

    /** The 16-byte key that goes with GetSt(appid), or null. */
    public byte[] GetStKey(long appid) {
        return stKey.get(appid);
    }
}
