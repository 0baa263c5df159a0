// Stand-in for the QQ sign-in SDK (wtlogin) that the game logs in with: not the SDK and no network.
// It decides each request from its input by this rule:
//  - an account that is not all digits is refused with code 5;
//  - a password login whose digest is not 16 bytes, or is the MD5 of the empty password, is refused
//    with code 1 (wrong password);
//  - a password login of an account ending in "00" first asks for a picture code (code 2). The
//    picture (GetPictureData) is the code itself as ASCII text: 4 hex digits of
//    MD5(account + "/" + n), n counting the pictures shown. CheckPictureAndGetSt with that text
//    gives the tickets; other text is refused with code 4; a check with no picture pending with 128;
//  - a login without password gives the tickets again for an account that logged in before (kept
//    in memory for the process's life), else it is refused with code 15;
//  - otherwise code 0 and tickets made from the input (account and password digest, hex "d"),
//    each MD5 taken of its parts joined by '|': for each appid asked, the ST is 0x00 0x01, the
//    login time in seconds (4 bytes, high first) and MD5("st"|appid|account|d), its key
//    MD5("key"|appid|account|d); A8 the first 4 bytes of MD5("a8"|account|d); the creation time
//    the login time's low 16 bits, low byte first; Sid the hex of MD5("sid"|account|d); Skey "@"
//    and the first 9 hex digits of MD5("skey"|account|d).
// Every answer is posted to the main thread's Looper and goes to the listener there; CancelRequest
// drops the answers not yet delivered. An account is kept when its tickets are delivered.
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WtloginHelper {
    /** Accounts that logged in, with their password digest, oldest first. */
    private static final Map<String, byte[]> loggedIn = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Picture> pictures = new HashMap<>();
    private WtloginListener listener;

    private static final class Picture {
        final long appid;
        final long[] subAppids;
        final byte[] digest;
        int shown;
        String code;

        Picture(long appid, long[] subAppids, byte[] digest) {
            this.appid = appid;
            this.subAppids = subAppids;
            this.digest = digest;
        }
    }

    public WtloginHelper(Context context) {
    }

    public void SetListener(WtloginListener listener) {
        this.listener = listener;
    }

    public void GetStWithPasswd(String account, long appid, long[] subAppids, byte[] pwdDigest, WUserSigInfo sigInfo) {
        handler.post(() -> {
            if (!isUin(account)) {
                answer(account, sigInfo, 5);
            } else if (pwdDigest == null || pwdDigest.length != 16 || Arrays.equals(pwdDigest, md5(""))) {
                answer(account, sigInfo, 1);
            } else if (account.endsWith("00")) {
                Picture picture = new Picture(appid, subAppids, pwdDigest.clone());
                pictures.put(account, picture);
                nextPicture(account, picture);
                answer(account, sigInfo, 2);
            } else {
                giveTickets(account, appid, subAppids, pwdDigest.clone(), sigInfo);
            }
        });
    }

    public void GetStWithoutPasswd(String account, long appid, long[] subAppids, WUserSigInfo sigInfo) {
        handler.post(() -> {
            byte[] digest;
            synchronized (loggedIn) {
                digest = loggedIn.get(account);
            }
            if (!isUin(account)) {
                answer(account, sigInfo, 5);
            } else if (digest == null) {
                answer(account, sigInfo, 15);
            } else {
                giveTickets(account, appid, subAppids, digest, sigInfo);
            }
        });
    }

    public void CheckPictureAndGetSt(String account, byte[] code, WUserSigInfo sigInfo) {
        handler.post(() -> {
            Picture picture = pictures.get(account);
            if (picture == null) {
                answer(account, sigInfo, 128);
            } else if (!picture.code.equals(new String(code, StandardCharsets.US_ASCII))) {
                answer(account, sigInfo, 4);
            } else {
                pictures.remove(account);
                giveTickets(account, picture.appid, picture.subAppids, picture.digest, sigInfo);
            }
        });
    }

    public void RefreshPictureData(String account, WUserSigInfo sigInfo) {
        handler.post(() -> {
            Picture picture = pictures.get(account);
            if (picture == null) {
                answer(account, sigInfo, 128);
            } else {
                nextPicture(account, picture);
                answer(account, sigInfo, 2);
            }
        });
    }

    /** The picture of the pending picture code for account, or null. */
    public byte[] GetPictureData(String account) {
        Picture picture = pictures.get(account);
        return picture == null ? null : picture.code.getBytes(StandardCharsets.US_ASCII);
    }

    public void CancelRequest() {
        handler.removeCallbacksAndMessages(null);
        pictures.clear();
    }

    public void ClearUserLoginData(String account, long appid) {
        synchronized (loggedIn) {
            loggedIn.remove(account);
        }
    }

    public List<WloginLoginInfo> GetAllLoginInfo() {
        List<WloginLoginInfo> list = new ArrayList<>();
        synchronized (loggedIn) {
            for (String account : loggedIn.keySet()) {
                list.add(new WloginLoginInfo(Long.parseLong(account)));
            }
        }
        return list;
    }

    public boolean IsNeedLoginWithPasswd(String account, long appid) {
        synchronized (loggedIn) {
            return !loggedIn.containsKey(account);
        }
    }

    /** Fills info for an account that logged in; false if it did not. */
    public boolean GetBasicUserInfo(String account, WloginSimpleInfo info) {
        synchronized (loggedIn) {
            if (!loggedIn.containsKey(account)) {
                return false;
            }
        }
        info._uin = Long.parseLong(account);
        return true;
    }

    private void nextPicture(String account, Picture picture) {
        picture.shown++;
        picture.code = hex(md5(account + "/" + picture.shown)).substring(0, 4);
    }

    private void giveTickets(String account, long appid, long[] subAppids, byte[] digest, WUserSigInfo sigInfo) {
        String d = hex(digest);
        int time = (int) (System.currentTimeMillis() / 1000);
        List<Long> appids = new ArrayList<>();
        appids.add(appid);
        if (subAppids != null) {
            for (long sub : subAppids) {
                appids.add(sub);
            }
        }
        for (long id : appids) {
            byte[] st = new byte[22];
            st[1] = 1;
            st[2] = (byte) (time >>> 24);
            st[3] = (byte) (time >>> 16);
            st[4] = (byte) (time >>> 8);
            st[5] = (byte) time;
            System.arraycopy(md5("st|" + id + "|" + account + "|" + d), 0, st, 6, 16);
            sigInfo.st.put(id, st);
            sigInfo.stKey.put(id, md5("key|" + id + "|" + account + "|" + d));
        }
        sigInfo._A8 = Arrays.copyOf(md5("a8|" + account + "|" + d), 4);
        sigInfo._crtTime = new byte[] {(byte) time, (byte) (time >>> 8)};
        sigInfo._sid = hex(md5("sid|" + account + "|" + d));
        sigInfo._skey = "@" + hex(md5("skey|" + account + "|" + d)).substring(0, 9);
        synchronized (loggedIn) {
            loggedIn.remove(account);
            loggedIn.put(account, digest);
        }
        answer(account, sigInfo, 0);
    }

    private void answer(String account, WUserSigInfo sigInfo, int ret) {
        if (listener != null) {
            listener.OnGetSt(account, sigInfo, ret);
        }
    }

    private static boolean isUin(String account) {
        return account != null && account.matches("[0-9]{1,18}");
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
