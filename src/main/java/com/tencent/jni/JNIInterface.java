/*
 * Gathers the platform calls of a game runtime in one object. Each method either answers from
 * Android services or from launch intent extras read at construction, or posts a Message carrying
 * a Bundle of arguments to a UfoHandler that does the view work on its own thread. Views are named
 * by string flags from allocViewFlag: a create call returns the flag before the view exists, and
 * later calls with that flag are queued behind the create message. Audio runs on two paths:
 * MediaPlayer instances kept in background and effect maps keyed by hashCode, and one SoundPool
 * whose samples are tracked per file path in mFilePathSounds. Video players sit in a third
 * hashCode map. Player maps are guarded by the instance monitor, while the pool bookkeeping has
 * its own lock taken by the load listener and by the play, list and stop paths.
 */
package com.tencent.jni;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.beacon.event.UserAction;
import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;
import com.tencent.pay.AppPayManager;
import com.tencent.util.BaseResUtill;
import com.tencent.wtlogin.IGameLoginListener;
import com.tencent.wtlogin.WTLoginInterface;
import com.tencent.wtlogin.WtloginManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

/**
 * An instance reads the hall login extras from its activity's intent only once, in the
 * constructor, so the login getters reflect the intent as it was then; the channel and launch-key
 * getters further down read the intent again on every call.
 */
public class JNIInterface {

    /**
     * 文件夹拷贝类型，需要跟jni一致
     */
    public static final int Key_UnzipRes = 1;
    /**
     * Finish, Percent and InProgress are 1, 2 and 3; Finish has the same value as the request key
     * Key_UnzipRes, so a reader must know which kind of code an int holds before comparing it.
     */
    public static final int Key_UnzipRes_Finish = 1;
    public static final int Key_UnzipRes_Percent = 2;
    public static final int Key_UnzipRes_InProgress = 3;

    /**
     * Video state codes for GLThread.ufoVideoCallback; the only one sent from this class is
     * VIDEO_NOT_FOUND, with id 0, when ufoVideoPlay cannot open its source.
     */
    public static final int VIDEO_NOT_FOUND = 0;
    public static final int VIDEO_START = 1;
    public static final int VIDEO_ERROR = 2;
    public static final int VIDEO_FINISH = 3;
    public static final int VIDEO_PAUSE = 4;
    public static final int VIDEO_RESUME = 5;
    public static final int VIDEO_REPEAT = 6;

    /**
     * Used two ways: as the millisecond timeout of the wait in ufoHideKeyboard, and as the poll
     * count in ufoSetWifiEnabled, where 1 ms sleeps per poll make it a bound of at least about
     * 3000 ms.
     */
    private static final int WAIT_MILLISECONDS = 3000;

    private ActivityMain mActivity;
    private Vibrator mVibrator;
    /**
     * Set through setMStartedFromHall, which the constructor calls when the launch intent carries
     * KEY_START_FROM_HALL; notifyHallLoginSuc does nothing while it is false.
     */
    private boolean mStartedFromHall = false;
    private UfoHandler mUfoHandler;
    private PowerManager mPowerManager;
    /**
     * Held while ufoSetKeepScreenOn(true) is in effect; mKeepScreenOn mirrors whether this code
     * currently holds it, so acquire and release stay paired.
     */
    private PowerManager.WakeLock mWakeLock;
    private boolean mKeepScreenOn;
    /**
     * MediaPlayer sounds keyed by the player's hashCode, which is also the id the play methods
     * return; background and effect players are kept apart, and the per-id methods look in the
     * background map first.
     */
    private HashMap<Integer, MyMediaPlayer> mMediaPlayerBackground, mMediaPlayerEffect;
    /**
     * Players whose playback completed; they are not released in the completion callback but at
     * the start of the next ufoSoundPlay or ufoSoundPlayByMediaPlayer call, under the instance
     * lock.
     */
    private ArrayList<MediaPlayer> mMediaPlayerListReleased;
    /**
     * Video players keyed by hashCode, the same value ufoVideoPlay returns as the video id.
     */
    HashMap<Integer, MyVideoMediaPlayer> mMediaPlayerVideo;
    /**
     * Set by ufoSoundPause() and cleared by ufoSoundResume(), so a second global pause or resume
     * does nothing until the other call has run.
     */
    private boolean mMediaPlayerPaused;
    /**
     * Video counterpart of mMediaPlayerPaused, set by ufoVideoPause() and cleared by
     * ufoVideoResume().
     */
    private boolean mMediaPlayerVideoPaused;

    /**
     * One SoundPool sample per file path: soundId is the pool's sample id, vecStreamID collects
     * every stream id started for it, and volume and loop keep the settings of the call that
     * loaded it so the load listener can start the first play with them.
     */
    public class SoundPoolItem {
        public ArrayList<Integer> vecStreamID;
        public int soundId;
        /**
         * Loop count in SoundPool terms: -1 repeats forever and 0 plays once; ufoSoundPlay only
         * ever stores one of these two values.
         */
        public int loop;
        public float volume;

        public SoundPoolItem(int id, float volume, int loop) {
            vecStreamID = new ArrayList<Integer>();
            soundId = id;
            this.volume = volume;
            this.loop = loop;
        }
    }

    /**
     * Maps a sound path (for asset sounds, the path without its first character) to its pool
     * sample; the map also serves as the monitor for pool bookkeeping in the listener and in the
     * play, list and stop paths.
     */
    public Map<String, SoundPoolItem> mFilePathSounds;
    /**
     * One pool for every effect sound played through ufoSoundPlay; the error paths of the pause,
     * resume and stop methods release it.
     */
    public SoundPool mSoundPool;
    private IGameLoginListener mWTloginListener;

    /** 登录态信息 **/
    private String mAccount;        //登录账号
    private byte[] mMd5Pwd;         //登录密钥
    private String SID;             //半透数据，rqd使用
    /**
     * 虚拟机wtlogin sdk登录态数据
     */
    private byte[] A8;
    /**
     * Login ticket buffers copied by reference from the launch intent in the constructor; each
     * stays null unless the hall flag was set and the matching extra exists, and getByteArray
     * hands them out by index.
     */
    private byte[] PC_D3_GTKEY_ST;
    private byte[] PC_D3_ST;
    private byte[] MB_D3_GTKEY_ST;
    private byte[] MB_D3_ST;
    private byte[] MB_ENCRYPT_A8_AUTH;
    private byte[] MB_ENCRYPT_D3_AUTH;

    /**
     * Builds every collection and service handle before reading the intent, so the media and view
     * methods work whether or not the hall launched the activity; the activity must be an
     * ActivityMain or the first cast throws ClassCastException.
     */
    public JNIInterface(Activity activity) {
        mActivity = (ActivityMain)activity;
        mVibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        mUfoHandler = new UfoHandler(activity);
        mPowerManager = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        mKeepScreenOn = false;
        mMediaPlayerBackground = new HashMap<Integer, MyMediaPlayer>();
        mMediaPlayerEffect = new HashMap<Integer, MyMediaPlayer>();
        mMediaPlayerListReleased = new ArrayList<MediaPlayer>();
        mMediaPlayerVideo = new HashMap<Integer, MyVideoMediaPlayer>();
        mMediaPlayerPaused = false;
        mFilePathSounds = new HashMap<String, SoundPoolItem>();
        // At most 10 streams play at once; past that, SoundPool stops a stream by priority and
        // then by age to make room.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // Playback of a newly loaded sample starts here, not in ufoSoundPlay: the first call for a
        // path only loads and returns the sample id, and this listener plays it once the pool
        // reports it ready.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // ufoSoundPlay calls load and puts the new item while holding this same monitor,
                // so the listener cannot search the map before the item for the loaded sample is
                // in it.
                synchronized (mFilePathSounds) {
                    Iterator<Entry<String, SoundPoolItem>> iter = mFilePathSounds.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, SoundPoolItem> entry = iter.next();
                        // The first entry whose sample id matches wins; the new stream id is
                        // recorded so per-id pause, resume and stop by sample id can reach this
                        // stream later.
                        if (sampleId == entry.getValue().soundId) {
                            // Priority 1 and rate 1.0 (normal speed) match the direct play calls
                            // in ufoSoundPlay, and volume is applied equally to left and right.
                            int streamID = soundPool.play(sampleId, entry.getValue().volume, entry.getValue().volume, 1, entry.getValue().loop, 1.0f);
                            entry.getValue().vecStreamID.add(streamID);
                            break;
                        }
                    }
                }
            }
        });
        // The login listener is registered right after WtloginManager.init and before any login
        // request can be made through ufoRequestAction.
        mWTloginListener = new WTLoginInterface();
        WtloginManager.init(activity);
        WtloginManager.getInstance().setGameLoginListener(mWTloginListener);
        mMyPhoneStateListener = new MyPhoneStateListener(mActivity);
        // Hall data is read only when KEY_START_FROM_HALL is true; otherwise the account,
        // password, SID and ticket fields all stay null.
        boolean bFromHallLaunch = mActivity.getIntent().getBooleanExtra("KEY_START_FROM_HALL", false);
        if(bFromHallLaunch) {
            // A missing KEY_CURACCOUNT extra yields the string "0", never null, because the long
            // default 0 is converted to text.
            String account = String.valueOf(mActivity.getIntent().getLongExtra("KEY_CURACCOUNT", 0));
            byte [] pwd = mActivity.getIntent().getByteArrayExtra("KEY_CUR_PWD");
            System.out.println("[JNIInterface] mAccount="+account+",mMd5Pwd="+pwd);

            //防止大厅key_cur_pwd传空
            if(null == pwd || pwd.length == 0){
                // A fresh 16-byte array replaces a null or empty password so the length test below
                // still passes.
                pwd = new byte[16];
                for (int i=0;i<16;++i) pwd[i]=0;
            }

            // With the two substitutions above, this test holds whenever the hall branch runs, so
            // the hall flag, account and password are always stored at this point.
            if(null != account && account.length() > 0 && null != pwd && pwd.length > 0) {
                setMStartedFromHall(bFromHallLaunch);
                setMAccount(account);
                setMMd5Pwd(pwd);
            }
            // 设置虚拟机WT登录态数据
            SID = mActivity.getIntent().getStringExtra("sid");
            A8 = mActivity.getIntent().getByteArrayExtra("a8");
            PC_D3_GTKEY_ST = mActivity.getIntent().getByteArrayExtra("d3_gtkey_st");
            PC_D3_ST = mActivity.getIntent().getByteArrayExtra("d3_st");
            MB_D3_GTKEY_ST = mActivity.getIntent().getByteArrayExtra("d3a_gtkey_st");
            MB_D3_ST = mActivity.getIntent().getByteArrayExtra("d3a_st");
            MB_ENCRYPT_A8_AUTH = mActivity.getIntent().getByteArrayExtra("encrypt_auth");
            MB_ENCRYPT_D3_AUTH = mActivity.getIntent().getByteArrayExtra("encrypt_d3_auth");
        }
    }

    /**
     * Reports the battery as per mille plus a charge-source band: level 45 of scale 100 while
     * charging over USB gives 45 * 1000 / 100 = 450, plus 10000, so 10450; on AC it would be
     * 20450. It returns -1 for a value above 1100, and -2 if reading the battery intent throws.
     */
    public int ufoGetPowerStatus() {
        int batteryLevel;
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver only returns the current sticky battery intent and registers
            // nothing, so there is nothing to unregister afterwards.
            Intent batteryStatus = mActivity.registerReceiver(null, ifilter);
            // Get Battery Level
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            double scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // A negative level or a non-positive scale gives -1; that -1 can still get a charge
            // band added below, for example -1 + 10000 = 9999.
            batteryLevel = (int) (level >= 0 && scale > 0 ? level * 1000.0 / scale : -1.0);

            if (batteryLevel > 1100) {
                batteryLevel = -1;    //高于正常电量，无效数据
            } else {
                // 充电时在千分比电量上叠加充电方式：USB 10000，交流电 20000，其他 30000
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // FULL counts as charging, so a full battery still on a charger reports its
                // charge-source band.
                int isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) ? 1 : 0;

                if (isCharging != 0) {
                    int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    int acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC ? 1 : 0;
                    int usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB ? 1 : 0;

                    // USB is tested before AC; any other plug value, including -1 when the extra
                    // is missing, lands in the 30000 band.
                    if (usbCharge != 0) {
                        batteryLevel += 10000;
                    } else if (acCharge != 0) {
                        batteryLevel += 20000;
                    } else {
                        batteryLevel += 30000;
                    }
                }
            }
        } catch (Exception e) {
            batteryLevel = -2;
        }
        return batteryLevel;
    }

    /**
     * ACTION_CALL dials at once instead of opening the dialer, and needs the CALL_PHONE
     * permission; the number is appended after "tel:" without encoding.
     */
    public void callPhone(String number) {
        Intent phoneIntent = new Intent(
                Intent.ACTION_CALL, Uri.parse("tel:" + number));
        mActivity.startActivity(phoneIntent);
    }

    /**
     * Like every view setter here, it returns true as soon as the message is queued; whether the
     * flag names a view is only decided when the handler processes it.
     */
    public boolean clearText(String viewFlag) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_CLEAR_TEXT;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    /**
     * Allocates the flag and returns it before the handler has built the view. Setters posted
     * later with this flag run after the create message, but direct reads such as getText,
     * isEditTextChanged and isEditTextFocused find nothing until it has run.
     */
    public String createEditText(int left, int top, int width, int height,
            int textSize, int textColor, boolean isVisible, boolean isSingleLine,
            String text, boolean isPassword, int keyboardType, int alignType, String hintText) {
        String viewFlag = mUfoHandler.allocViewFlag();
        Bundle args = new Bundle();
        args.putInt("x", left);
        args.putInt("y", top);
        args.putInt("w", width);
        args.putInt("h", height);
        args.putInt("textSize", textSize);
        args.putInt("textColor", textColor);
        args.putBoolean("isVisible", isVisible);
        args.putBoolean("isSingleLine", isSingleLine);
        args.putString("defaultString", text);
        args.putBoolean("isPassword", isPassword);
        args.putInt("keyboardType", keyboardType);
        args.putInt("alignType", alignType);
        args.putString("viewFlag", viewFlag);
        args.putString("hint", hintText);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_CREATE_EDITTEXT;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return viewFlag;
    }

    /**
     * Same flag-first pattern as createEditText; the normal and pressed image paths go to the
     * handler as given, for it to load.
     */
    public String createImageButton(int left, int top, int width, int height,
            boolean isVisible, String imgNormalPath, String imgPressedPath) {
        String viewFlag = mUfoHandler.allocViewFlag();
        Bundle args = new Bundle();
        args.putInt("x", left);
        args.putInt("y", top);
        args.putInt("w", width);
        args.putInt("h", height);
        args.putBoolean("isVisible", isVisible);
        args.putString("imagePathNormal", imgNormalPath);
        args.putString("imagePathPressed", imgPressedPath);
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_CREATE_IMAGE_BUTTON;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return viewFlag;
    }

    /**
     * Kills this process at once, skipping the activity lifecycle callbacks, so nothing after this
     * call runs and unsaved state is lost.
     */
    public void exit() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * Selectors for ufoGetApnInfo: 0 asks for the id (the BSSID when WiFi is on), 1 for the name
     * (the SSID when WiFi is on).
     */
    private static final int APN_ID = 0;
    private static final int APN_NAME = 1;

    /**
     * Network codes returned by getApnType and accepted by setApnType; apart from UNKNOWN each is
     * a distinct power of two, but the methods here only ever return or accept a single code.
     */
    private static final int APNTYPE_UNKNOWN = 0;
    private static final int APNTYPE_DEFAULT = 1;
    private static final int APNTYPE_CMNET = 2;
    private static final int APNTYPE_WIFI = 8;
    private static final int APNTYPE_CMWAP = 4;
    private static final int APNTYPE_UNINET = 16;
    private static final int APNTYPE_UNIWAP = 32;
    private static final int APNTYPE_NET = 64;
    private static final int APNTYPE_WAP = 128;
    private static final int APNTYPE_CTNET = 256;
    private static final int APNTYPE_CTWAP = 512;

    private static final int APNTYPE_UNIWIFI = 2048;
    private static final int APNTYPE_CMWIFI = 1024;
    private static final int APNTYPE_CTWIFI = 4096;

    private static final int APNTYPE_UNI3GWAP = 16384;
    private static final int APNTYPE_UNI3GNET = 8192;

    private static final int APNTYPE_HKWIFI = 32768;

    /**
     * Preferred-APN row of the telephony provider, read by getApnProxy and ufoGetApnInfo and
     * written by setApnType.
     */
    private static Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");
    private static Uri APN_URI = Uri.parse("content://telephony/carriers");

    public static final String APN_PROP_PROXY = "proxy";

    /**
     * Brightness is mapped onto a 5..255 scale; FULL_BRIGHTNESS is 250, the span above the floor
     * of 5.
     */
    private static final float MIN_BRIGHTNESS = 5;
    private static final float MAX_BRIGHTENESS = 255;
    private static final float FULL_BRIGHTNESS = MAX_BRIGHTENESS - MIN_BRIGHTNESS;

    // The streams that ufoSoundPlay started for the pool sound whose id it returned.
    private ArrayList<Integer> soundPoolStreams(int soundId) {
        // Copies the stream ids while holding the pool lock, so callers can loop over the result
        // and call into SoundPool without holding mFilePathSounds; an unknown sample id gives an
        // empty list.
        ArrayList<Integer> streams = new ArrayList<Integer>();
        synchronized (mFilePathSounds) {
            for (SoundPoolItem item : mFilePathSounds.values()) {
                if (item.soundId == soundId) {
                    streams.addAll(item.vecStreamID);
                }
            }
        }
        return streams;
    }

    /**
     * Returns the proxy column of the first preferred-APN row, or null when there is no row; the
     * loop body breaks after one read, so it acts as an if. Its only caller here is the #777
     * branch of getApnType, whose catch turns a failure into APNTYPE_UNKNOWN.
     */
    public String getApnProxy() {
        Cursor c = mActivity.getContentResolver().query(PREFERRED_APN_URI,
                null, null, null, null);
        String proxyStr = null;
        c.moveToFirst();
        while (!c.isAfterLast()) {
            proxyStr = c.getString(c.getColumnIndex(APN_PROP_PROXY));
            break;
        }
        c.close();
        return proxyStr;
    }

    /**
     * Classifies the active connection. No network gives UNKNOWN, and a type name of WIFI gives
     * APNTYPE_WIFI. Otherwise the lower-cased extra info is matched by prefix in the order below,
     * and the first hit wins: "cmwap" gives 4 and "3gnet" gives 8192. An unmatched name gives
     * UNKNOWN, and any exception, such as from null extra info, also gives UNKNOWN.
     */
    public int getApnType() {

        NetworkInfo netInfo = null;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            netInfo = connectivityManager.getActiveNetworkInfo();
            int apnType = APNTYPE_UNKNOWN;

            if (netInfo == null) {
                return apnType;
            }

            if (netInfo.getTypeName().toUpperCase().equals("WIFI")) {
                apnType = APNTYPE_WIFI;
                return apnType;
            } else {
                String extra = netInfo.getExtraInfo().toLowerCase();
                if (extra.startsWith("cmwap")) {
                    apnType = APNTYPE_CMWAP;
                    return apnType;
                } else if (extra.startsWith("cmnet") || extra.startsWith("epc.tmobile.com")) {
                    apnType = APNTYPE_CMNET;
                    return apnType;
                } else if (extra.startsWith("uniwap")) {
                    apnType = APNTYPE_UNIWAP;
                    return apnType;
                } else if (extra.startsWith("uninet")) {
                    apnType = APNTYPE_UNINET;
                    return apnType;
                } else if (extra.startsWith("wap")) {
                    apnType = APNTYPE_WAP;
                    return apnType;
                } else if (extra.startsWith("net")) {
                    apnType = APNTYPE_NET;
                    return apnType;
                } else if (extra.startsWith("#777")) {
                    // #777类型的接入点，判断是否包含代理PROXY，如果有，则认为是WAP类型的接入点，否则认为是CTNET类型接入点
                    String prox = getApnProxy();

                    if (prox != null && prox.length() > 0) {
                        apnType = APNTYPE_CTWAP;
                    } else {
                        apnType = APNTYPE_CTNET;
                    }
                    return apnType;
                } else if (extra.startsWith("ctwap")) {
                    apnType = APNTYPE_CTWAP;
                    return apnType;
                } else if (extra.startsWith("ctnet")) {
                    apnType = APNTYPE_CTNET;
                    return apnType;
                } else if (extra.startsWith("3gwap")) {
                    apnType = APNTYPE_UNI3GWAP;
                    return apnType;
                } else if (extra.startsWith("3gnet")) {
                    apnType = APNTYPE_UNI3GNET;
                    return apnType;
                }

            }

            return apnType;
        } catch (Exception e) {
            return APNTYPE_UNKNOWN;
        }
    }

    /**
     * Signal listener built in the constructor; ufoRegisterWirelessSignalCallback attaches it to
     * the TelephonyManager and ufoUnregisterWirelessSignalCallback detaches it.
     */
    private MyPhoneStateListener mMyPhoneStateListener;

    /**
     * Several names share a value (WIFI and EXCELLENT are 0, VERYGOOD and GPRS are 1), so a value
     * alone cannot tell them apart.
     */
    public static final int SIGNAL_WIFI = 0;
    public static final int SIGNAL_EXCELLENT = 0;
    public static final int SIGNAL_VERYGOOD = 1;
    public static final int SIGNAL_GPRS = 1;
    public static final int SIGNAL_AVERAGE = 2;
    public static final int SIGNAL_FAIR = 3;
    public static final int SIGNAL_POOR = 4;
    public static final int SIGNAL_NONE = 5;

    /** 网络类型：0 无网络/未知，1 以太网，2 WIFI，3 慢速移动网络，4 快速移动网络，5 4G */
    private int getNetType() {
        int netType = 0;

        ConnectivityManager manager = (ConnectivityManager) mActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            // Mobile links are split by radio speed first and LTE second: LTE gives 5, another
            // fast radio 4, and a slow or unknown radio 3. A type not listed gives 0, as does
            // having no active network.
            switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                if (!isFastMobileNetwork(mActivity)) {
                    netType = 3;
                } else {
                    if (is4GNetWork(mActivity)) {
                        netType = 5;
                    } else {
                        netType = 4;
                    }
                }

                break;
            case ConnectivityManager.TYPE_WIFI:
                netType = 2;
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                netType = 1;
                break;
            default:
                netType = 0;
                break;
            }
        }
        return netType;
    }

    /**
     * LTE is the only type counted here; getNetType asks only after isFastMobileNetwork returned
     * true, which it also does for LTE.
     */
    private static boolean is4GNetWork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            return false;
        }
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_LTE:
            return true;
        }
        return false;

    }

    /**
     * Radio type to speed class: the EVDO variants, the HSPA family, UMTS, EHRPD and LTE count as
     * fast; 1xRTT, CDMA, EDGE, GPRS, IDEN, unknown and any unlisted type count as slow.
     */
    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }

        switch (telephonyManager.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            return false;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            return false;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            return false;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            return true;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            return true;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            return false;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            return true;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            return true;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            return true;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            return true;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return true;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            return true;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            return true;
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return false;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return true;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            return false;
        default:
            return false;
        }
    }

    /**
     * Indexes 0 to 6 select the ticket fields in declaration order, A8 first and
     * MB_ENCRYPT_D3_AUTH last; any other index, or a ticket the intent lacked, gives null. The
     * stored array itself is returned, so a caller that writes into it changes the field.
     */
    public byte[] getByteArray(int type) {
        byte[] data = null;
        switch (type) {
            case 0:
                data = A8;
                break;
            case 1:
                data = PC_D3_GTKEY_ST;
                break;
            case 2:
                data = PC_D3_ST;
                break;
            case 3:
                data = MB_D3_GTKEY_ST;
                break;
            case 4:
                data = MB_D3_ST;
                break;
            case 5:
                data = MB_ENCRYPT_A8_AUTH;
                break;
            case 6:
                data = MB_ENCRYPT_D3_AUTH;
                break;
            default:
                break;
        }
        return data;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getMAccount() {
        return mAccount;
    }

    public byte[] getMMd5Pwd() {
        return mMd5Pwd;
    }

    public String getMSID() {
        return SID;
    }

    /**
     * Build.VERSION.SDK is the API level as a string, such as "19"; setApnType and ufoGetApnInfo
     * parse the same field as an int.
     */
    public String getSDKVersion() {
        return Build.VERSION.SDK;
    }

    /**
     * Uses the measured height of the decor view's first child, so it is 0 until that child exists
     * and has been measured.
     */
    public int getScreenHeight() {
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        if (null != decorView && null != decorView.getChildAt(0)) {
            return decorView.getChildAt(0).getMeasuredHeight();
        }

        return 0;
    }

    /**
     * Mirrors getScreenHeight, returning the measured width of the same child, or 0 before it
     * exists.
     */
    public int getScreenWidth() {
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        if (null != decorView && null != decorView.getChildAt(0)) {
            return decorView.getChildAt(0).getMeasuredWidth();
        }

        return 0;
    }

    public String getSdcardPath() {
        return BaseResUtill.sSdcardPath;
    }

    /**
     * Reads the view directly on the calling thread instead of going through the handler; the
     * result is "" when the flag is unknown or its create message has not run yet, and the flag
     * must name an EditText because of the cast.
     */
    public String getText(String viewFlag) {
    	View view = mUfoHandler.findView(viewFlag);
    	String text = "";
    	if( view != null )
    	{
        	EditText editText = (EditText)view;
        	text = editText.getText().toString();
    	}
        return text;
    }

	public boolean hideView(String viewFlag) {
		Bundle args = new Bundle();
		args.putString("viewFlag", viewFlag);
		Message msg = new Message();
		msg.what = UfoHandler.UFO_HIDE_VIEW;
		msg.setData(args);
		mUfoHandler.sendMessage(msg);
		return true;
	}

    /**
     * Reads the flag of the handler's wrapper directly; false is returned both for an unknown flag
     * and for an unchanged field.
     */
    public boolean isEditTextChanged(String viewFlag) {
        boolean result = false;
        UfoHandler.MyEditText myText = mUfoHandler.findMyEditText(viewFlag);
        if( myText != null )
        {
            result = myText.mTextChanged;
        }
        return result;
    }

    /**
     * Reads focus off the live view on the calling thread; an unknown flag gives false.
     */
    public boolean isEditTextFocused(String viewFlag) {
        boolean result = false;
        UfoHandler.MyEditText myText = mUfoHandler.findMyEditText(viewFlag);
        if( myText != null )
        {
            result = myText.mEditText.hasFocus();
        }
        return result;
    }

    public boolean isMStartedFromHall() {
        return mStartedFromHall;
    }

    /**
     * A null or empty uin is answered with true, meaning a password is needed; otherwise
     * WtloginManager decides for that uin.
     */
    public boolean isWtNeedLoginWithPwd(String uin) {
        if( null != uin && uin.length() > 0 ){
            return WtloginManager.getInstance().isNeedLoginWithPwd(uin);
        }
        return true;
    }

    /**
     * The address goes to the handler unchanged, and the handler opens it; openURL below makes the
     * same call.
     */
    public void launchBrowser(String address) {
        Bundle args = new Bundle();
        args.putString("url", address);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_LAUNCH_BROWSER;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
    }

    /**
     * Broadcasts the hall login only when this run came from the hall and both the account and the
     * password are set. The account must parse as a long: the value the constructor stores from
     * KEY_CURACCOUNT does, but a non-numeric one passed to setMAccount would throw
     * NumberFormatException here.
     */
    public void notifyHallLoginSuc() {
        if(mStartedFromHall && null != mAccount && mAccount.length() > 0 && null != mMd5Pwd && mMd5Pwd.length > 0){
            Intent loginBroad = new Intent("com.tencent.qqgame.gamenotification");
            loginBroad.putExtra("KEY_ID", 1);
            loginBroad.putExtra("KEY_LOGIN_ACCOUNT", Long.parseLong(mAccount));
            loginBroad.putExtra("KEY_LOGIN_PWD", mMd5Pwd);
            loginBroad.putExtra("KEY_SAVE_PWD", true);
            loginBroad.putExtra("KEY_AUTO_LOGIN", true);
            mActivity.sendBroadcast(loginBroad);
        }
    }

    public void openURL(String url) {
        launchBrowser(url);
    }

    /**
     * Only posts the removal; direct lookups by this flag may still find the view until the
     * handler has processed the message.
     */
    public boolean removeView(String viewFlag) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_REMOVE_VIEW;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    /**
     * Shared by every renderText call and set on each temporary canvas before drawing.
     */
    static PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(
            0, 199);

    /**
     * Lays out text with a StaticLayout and either measures it or draws it. Flag bit 0 asks for
     * measuring only; otherwise the text is drawn upside down into a maxWidth by maxHeight
     * ARGB_8888 bitmap and copied into pixels in native byte order. Colour channels are 0..1
     * floats scaled to 0..255, so 0.5 gives 127. On the draw path the returned TextSize is
     * returned without its width and height being set here.
     */
    public TextSize renderText(String text, int textSize, int isBold,
            int flags, float r, float g, float b, int maxWidth, int maxHeight,
            byte[] pixels) {
        TextPaint textPaint = new TextPaint();
        textPaint.setARGB(255, (int) (255 * r), (int) (255 * g),
                (int) (255 * b));
        textPaint.setTextSize(textSize);
        if (isBold == 1)
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setDither(true);
        textPaint.setLinearText(true);
        textPaint.setFilterBitmap(true);

        StaticLayout staticLayout = new StaticLayout(text, textPaint,
                maxWidth + 1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
        int h = staticLayout.getHeight();
        int topPadding = staticLayout.getTopPadding();
        int bottomPadding = staticLayout.getBottomPadding();
        // StaticLayout reports top padding as negative and bottom padding as positive, so this
        // removes both: height 40, top -3, bottom 2 gives 40 - (2 - (-3)) = 35.
        h = h - (bottomPadding - topPadding);

        TextSize size = new TextSize();
        if ((flags & 1) != 0) {
            // Width is the unwrapped single-line advance from measureText while height is the
            // wrapped layout's, so text that wraps reports a width larger than maxWidth.
            size.width = textPaint.measureText(text);
            size.height = h;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(paintFlagsDrawFilter);
            // Together the scale and translate map layout y to bitmap row h - topPadding - y; with
            // h 35 and top padding -3, layout y 0 lands on row 38, so rows are stored bottom-up.
            canvas.scale(1, -1);
            canvas.translate(0, -h - (-topPadding));
            staticLayout.draw(canvas);
            // pixels must hold at least maxWidth * maxHeight * 4 bytes, for example 8192 for 64 by
            // 32, or copyPixelsToBuffer throws; with a null array the copy is skipped and nothing
            // is returned to the caller.
            if (pixels != null) {
                ByteBuffer buffer = ByteBuffer.wrap(pixels);// 包装输出像素数组
                buffer.order(ByteOrder.nativeOrder());
                bitmap.copyPixelsToBuffer(buffer);// 将位图像素拷贝到数组
            }
            // The bitmap is recycled right after the copy; only the pixels array carries the drawn
            // result out.
            bitmap.recycle();
        }

        return size;
    }

    /**
     * Has an effect only below API 14. It maps the code to an APN name, finds the current APN row
     * with that name, and makes its _id the preferred APN, returning true only when the update
     * changed a row. Codes with no name here, such as WIFI, DEFAULT or UNKNOWN, and any call on
     * API 14 or later, return false.
     */
    public boolean setApnType(int apnType) {
        String apnName = null;

        switch (apnType) {
        case APNTYPE_UNINET:
            apnName = "uninet";
            break;
        case APNTYPE_UNIWAP:
            apnName = "uniwap";
            break;
        case APNTYPE_CMNET:
            apnName = "cmnet";
            break;
        case APNTYPE_CMWAP:
            apnName = "cmwap";
            break;
        case APNTYPE_CTNET:
            apnName = "ctnet";
            break;
        case APNTYPE_CTWAP:
            apnName = "ctwap";
            break;
        case APNTYPE_UNI3GWAP:
            apnName = "3gwap";
            break;
        case APNTYPE_UNI3GNET:
            apnName = "3gnet";
        default:
            break;
        }

        if (apnName != null) {
            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                Cursor c = null;
                try {
                    ContentResolver resolver = mActivity.getContentResolver();
                    // Matches the apn column against the lower-cased name and keeps only rows
                    // marked current.
                    String selection = " apn = ? and current = 1";
                    c = resolver.query(APN_URI, null, selection,
                            new String[] { apnName.toLowerCase() }, null);
                    String apnId = null;

                    if (c != null && c.moveToFirst()) {
                        apnId = c.getString(c.getColumnIndex("_id"));
                    }

                    c.close();

                    if (apnId != null) {
                        ContentValues values = new ContentValues();
                        values.put("apn_id", apnId);
                        if (resolver.update(PREFERRED_APN_URI, values, null,
                                null) > 0) {
                            return true;
                        }
                    }
                } catch (SQLException e) {

                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Maps a 0..1 fraction onto the 5..255 scale and divides by 250. For example, 0 gives 5 / 250
     * = 0.02, 0.5 gives (125 + 5) / 250 = 0.52, and 1 gives 255 / 250 = 1.02, which is clamped to
     * 1. Only the top is clamped, so -0.1 gives (-25 + 5) / 250 = -0.08.
     */
    public void setBrightness(float brightness) {
        // 每次收到的 亮度百分比
        float FinalBrightness = 0;

        float curbrightness = FULL_BRIGHTNESS * brightness;

        curbrightness += MIN_BRIGHTNESS;
        FinalBrightness = curbrightness;
        FinalBrightness = FinalBrightness / FULL_BRIGHTNESS;
        if (FinalBrightness > 1) {
            FinalBrightness = 1;
        }
        Bundle args = new Bundle();
        args.putFloat("brightness", FinalBrightness);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_BRIGHTNESS;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
    }

    /**
     * Logs and stores the account; notifyHallLoginSuc later parses it as a long.
     */
    public void setMAccount(String mAccount) {
        System.out.println("[JNIInterface] setMAccount account="+mAccount);
        this.mAccount = mAccount;
    }

    /**
     * The log line reads the array's length, so a null password throws NullPointerException before
     * anything is stored.
     */
    public void setMMd5Pwd(byte[] mMd5Pwd) {
        System.out.println("[JNIInterface] setMMd5Pwd md5Pwd="+mMd5Pwd.length);
        this.mMd5Pwd = mMd5Pwd;
    }

    public void setMStartedFromHall(boolean startedFromHall) {
        System.out.println("[JNIInterface] setMStartedFromHall startedFromHall="+startedFromHall);
        this.mStartedFromHall = startedFromHall;
    }

    /**
     * Requests a fixed landscape or portrait orientation; the system applies it after this
     * returns.
     */
    public void setOrientation(boolean landscape) {
        if (landscape) {
            mActivity
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mActivity
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The text is applied later on the handler's thread, so a getText call right after this may
     * still see the old value.
     */
    public boolean setText(String viewFlag, String strValue) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        args.putString("strValue", strValue);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_TEXT;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    public boolean setTextColor(String viewFlag, int color) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        args.putInt("textColor", color);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_TEXTCOLOR;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    /**
     * The limit travels in msg.arg1, unlike the other setters, which put their values in the
     * bundle.
     */
    public boolean setTextMaxLength(String viewFlag, int maxLength) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_MAXTEXT;
        msg.arg1 = maxLength;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    public boolean setTextSize(String viewFlag, int textSize) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        args.putInt("textSize", textSize);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_TEXTSIZE;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    /**
     * Height goes in the bundle under viewHeight; like the other setters, it returns true before
     * the handler applies it.
     */
    public boolean setViewHeight(String viewFlag, int height) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        args.putInt("viewHeight", height);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_VIEW_HEIGHT;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    /**
     * Position reuses the x and y keys that the create calls use for the view's origin.
     */
    public boolean setViewPosition(String viewFlag, int left, int top) {
		Bundle args = new Bundle();
		args.putString("viewFlag", viewFlag);
		args.putInt("x", left);
		args.putInt("y", top);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_VIEW_POSITION;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    public boolean setViewWidth(String viewFlag, int width) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        args.putInt("viewWidth", width);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SET_VIEW_WIDTH;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    /**
     * Returns nothing, so the caller cannot tell whether the flag matched a view.
     */
    public void showSoftKeyboard(String viewFlag) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SHOW_SOFT_KEYBOARD;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
    }

    public boolean showView(String viewFlag) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_SHOW_VIEW;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return true;
    }

    /**
     * Sets both channels of every background player; effect players and pool streams keep their
     * volume. On an exception both player maps are emptied, after which every MediaPlayer id is
     * unknown to the per-id methods.
     */
    public void ufoBackgroundSoundVolume(float volume) {
        synchronized (this) {
            try {
                Iterator<Entry<Integer, MyMediaPlayer>> iter = mMediaPlayerBackground
                    .entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Integer, MyMediaPlayer> entry = iter.next();
                    entry.getValue().setVolume(volume, volume);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
        }
    }

    /**
     * Bit flags OR-ed together by ufoCheckSimulatorDevice; 0 means no check matched.
     */
    private final static int SIMULATOR_NOTSIMULATOR = 0;        //非模拟器
    private final static int SIMULATOR_ZEROIMEI = (1 << 0);     //IMEI为0
    private final static int SIMULATOR_BUILDNORMALPROPERTY = (1 << 1);
    private final static int SIMULATOR_BUILDBRANDANDDEVICE =  (1 << 2);
    private final static int SIMULATOR_BUILDPRODUCT = (1 << 3);
    private final static int SIMULATOR_EXITSQEMUSO = (1 << 4);
    private final static int SIMULATOR_EXITQEMUTRACE = (1 << 5);
    private final static int SIMULATOR_EXITQEMUPROPS = (1 << 6);

    /**
     * Runs six independent checks and sets one bit for each hit, so the result shows which ones
     * matched: a generic fingerprint with /sys/qemu_trace present returns 2 | 32 = 34.
     */
    public int ufoCheckSimulatorDevice(){
        int simulator = SIMULATOR_NOTSIMULATOR;

        // 校验一：IMEI是否为0
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service or a null device id, this check simply leaves its bit clear.
        if(tm != null) {
            String IMEI = tm.getDeviceId();
            if(IMEI != null && "000000000000000".equals(IMEI)) {
                simulator |= SIMULATOR_ZEROIMEI;
            }
        }

        // 校验二：部分模拟器FINGERPRINT为generic或者unknown，或MODEL、MANUFACTURER带模拟器标识
        if(android.os.Build.FINGERPRINT.startsWith("generic")
                || android.os.Build.FINGERPRINT.startsWith("unknown")
                || android.os.Build.MODEL.contains("google_sdk")
                || android.os.Build.MODEL.contains("Emulator")
                || android.os.Build.MODEL.contains("Android SDK built for x86")
                || android.os.Build.MANUFACTURER.contains("Genymotion")){
            simulator |= SIMULATOR_BUILDNORMALPROPERTY;
        }

        // 校验三：部分模拟器BRAND和DEVICE都是generic
        if(android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic")){
            simulator |= SIMULATOR_BUILDBRANDANDDEVICE;
        }

        // 校验四：部分模拟器PRODUCT为google_sdk
        if("google_sdk".equals(android.os.Build.PRODUCT)){
            simulator |= SIMULATOR_BUILDPRODUCT;
        }

        // 校验五：检测模块 libc_malloc_debug_qemu.so
        File qemuModule = new File("/system/lib/libc_malloc_debug_qemu.so");
        if (qemuModule.exists()) {
            simulator |= SIMULATOR_EXITSQEMUSO;
        }

        // 校验六：检测文件/sys/qemu_trace
        File qemuTrace = new File("/sys/qemu_trace");
        if (qemuTrace.exists()) {
            simulator |= SIMULATOR_EXITQEMUTRACE;
        }

        return simulator;
    }

    /**
     * Requested matrix size; the encoder returns a matrix of at least 256 by 256, and the bitmap
     * below takes whatever size it returns.
     */
    private static final int QR_CODE_SIZE = 256;

    // 二维码：sourceText 的 PNG 图像，文本为空时返回 null
    public byte[] ufoCreateQRCode(String sourceText, int screenModel) {
        if (sourceText == null || sourceText.length() == 0)
            return null;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // The UTF-8 hint lets text outside ASCII be encoded.
            BitMatrix matrix = new QRCodeWriter().encode(sourceText, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set modules become opaque black and clear ones opaque white, written row by
                    // row at index y * width + x.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only Key_UnzipRes is handled; other request types are logged and ignored. Byte 0 equal to 1
     * asks to copy hall resources and byte 1 equal to 1 asks to copy game resources, with missing
     * bytes counting as no: {1} copies hall only and {0, 1} copies game only.
     */
    public void ufoGeneralPlatformRequest(int iComType, byte[] vecComData) {

        Log.i("JNIInterface", "[ufoGeneralPlatformRequest] id:"+iComType);
        switch (iComType) {
            case Key_UnzipRes: {
                boolean bCopyHall = (vecComData.length >= 1) && (vecComData[0] == 1);
                boolean bCopyGame = (vecComData.length >= 2) && (vecComData[1] == 1);
                mActivity.startCopyRes(bCopyHall, bCopyGame);
            } break;
        }
    }

    /**
     * Returns the full build fingerprint, not just the model name; getDeviceName returns
     * Build.MODEL.
     */
    public String ufoGetAndroidDeviceModelName() {
        return Build.FINGERPRINT;
    }

    /**
     * The Java thread id cast to int; it names the calling Java thread, not an OS thread id.
     */
    public int ufoGetAndroidThreadId() {
        return (int) Thread.currentThread().getId();
    }

    /**
     * With WiFi switched on, body 0 gives the BSSID and body 1 the SSID of the current connection,
     * as the platform reports them. With WiFi off, the preferred APN row is read for its _id or
     * name only below API 14. API 14 and later, no row, or any other body gives "UNKNOWN".
     */
    public String ufoGetApnInfo(int body) {
        String apnInfo = "UNKNOWN";

        WifiManager wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            if (body == APN_ID) {    // BSSID
                return wifiManager.getConnectionInfo().getBSSID();
            } else if (body == APN_NAME) {
                return wifiManager.getConnectionInfo().getSSID();
            }
        }
        else {
            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                ContentResolver contentResolver = mActivity.getContentResolver();
                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(PREFERRED_APN_URI, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            if (body == APN_ID) {
                                int idIndex = cursor.getColumnIndex("_id");
                                apnInfo = cursor.getString(idIndex);
                            } else if (body == APN_NAME) {
                                int nameIndex = cursor.getColumnIndex("name");
                                apnInfo = cursor.getString(nameIndex);
                            }
                            cursor.close();
                            return apnInfo;
                        }
                    }
                } catch (SQLException e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return "UNKNOWN";
            }
        }

        return apnInfo;
    }

    /**
     * Returns the installed package path from ApplicationInfo.sourceDir, or "" if the lookup
     * throws.
     */
    public String ufoGetApplicationSourceDir() {
        ApplicationInfo appInfo;
        String info = "";
        InputStream is = null;
        try {
            String packageName = mActivity.getApplication().getPackageName();
            appInfo = mActivity.getPackageManager().getApplicationInfo(packageName, 0);
            if (appInfo != null) {
                info = appInfo.sourceDir;
            }
        } catch (Exception ex) {

		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (Exception ex) {
				}

			}
        }

        return info;
    }

    public int ufoGetAudioRecordVolume() {
        return AudioRecordManager.getInstance().getVol();
    }

    public String ufoGetDataDirectory() {
        return mActivity.getFilesDir().getPath();
    }

    /**
     * Returns the IMEI when the platform gives one. Otherwise it takes a time-seeded random long,
     * makes its remainder by 1E16 positive in float, formats it with no decimals, and left-pads it
     * with zeros to 16 characters, so 1234567 becomes "0000000001234567". The fallback is not
     * stored, so each call without an IMEI yields a new value.
     */
    public String ufoGetDeviceIMEI() {
        StringBuffer imei = new StringBuffer("");
        TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String imeiStr = tm.getDeviceId();
            if (imeiStr != null) {
                imei.append(imeiStr);
            }
        }
        if (imei.length() == 0) {
            // Seeded with the current milliseconds, so two calls within the same millisecond
            // produce the same fallback.
            Random r = new Random(System.currentTimeMillis());
            DecimalFormat df = new DecimalFormat("0");
            float randNum = Math.abs(r.nextLong() % 1E16F);
            String randomStr = df.format(randNum);
            imei.append(randomStr);
            for (int i=imei.length(); i<16; i++) {
                imei.insert(0, '0');
            }
        }
        return imei.toString();
    }

    /**
     * Same scheme as ufoGetDeviceIMEI, using the subscriber id and the same 16-character random
     * fallback.
     */
    public String ufoGetDeviceIMSI() {
        StringBuffer imsi = new StringBuffer("");
        TelephonyManager tm = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String imsiStr = tm.getSubscriberId();
            if (imsiStr != null) {
                imsi.append(imsiStr);
            }
        }
        if (imsi.length() == 0) {
            Random r = new Random(System.currentTimeMillis());
            DecimalFormat df = new DecimalFormat("0");
            float randNum = Math.abs(r.nextLong() % 1E16F);
            String randomStr = df.format(randNum);
            imsi.append(randomStr);
            for (int i=imsi.length(); i<16; i++) {
                imsi.insert(0, '0');
            }
        }
        return imsi.toString();
    }

    /**
     * Reads HALL_PARTY_INFO from the current intent on every call and turns a missing extra into
     * "".
     */
    public String ufoGetForgatherLaunchKey() {
        String launchKey = mActivity.getIntent().getStringExtra("HALL_PARTY_INFO");
        Log.i("java forgather", String.format("-------- launch key: %s", launchKey));
        if (null == launchKey)
            return "";
        return launchKey;
    }

    /**
     * Same read-per-call pattern for KEY_INTENT_REPORT_HALLCHANNEL, with "" when it is absent.
     */
    public String ufoGetHallChannel() {
        String hallChannel = mActivity.getIntent().getStringExtra("KEY_INTENT_REPORT_HALLCHANNEL");
        if (null == hallChannel)
            return "";
        return hallChannel;
    }

    /**
     * The default string survives only when the WiFi manager or connection info is missing; a null
     * address from getMacAddress is returned as null, and a real address is upper-cased.
     */
    public String ufoGetMacAddress() {
        String macAdr = "00:00:00:00:00:00";
        WifiManager wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                macAdr = info.getMacAddress();
                if (macAdr != null) {
                    macAdr = macAdr.toUpperCase();
                }
                else {
                    Log.e("ufoGetMacAddress", "info.getMacAddress return null");
                }
            }
            else {
                Log.e("ufoGetMacAddress", "wifi.getConnectionInfo return null");
            }
        }
        else {
            Log.e("ufoGetMacAddress", "mActivity.getSystemService return null");
        }
        return macAdr;
    }

    /**
     * Returns the access point's BSSID, upper-cased, with the same fallbacks as ufoGetMacAddress;
     * a null BSSID is returned as null.
     */
    public String ufoGetMacAddressWIFI() {
        String macAdr = "00:00:00:00:00:00";
        WifiManager wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                macAdr = info.getBSSID();
                if (macAdr != null) {
                    macAdr = macAdr.toUpperCase();
                }
                else {
                    Log.e("ufoGetMacAddress", "info.getBSSID return null");
                }
            }
            else {
                Log.e("ufoGetMacAddress", "wifi.getConnectionInfo return null");
            }
        }
        else {
            Log.e("ufoGetMacAddress", "mActivity.getSystemService return null");
        }
        return macAdr;
    }

    /**
     * Reads KEY_REPORT_STATCHANNEL on each call, mapping a missing extra to "".
     */
    public String ufoGetStateChannel() {
        String externChannel = mActivity.getIntent().getStringExtra("KEY_REPORT_STATCHANNEL");
        if (null == externChannel)
            return "";
        return externChannel;
    }

    /**
     * Reads the clipboard directly on the calling thread through the text ClipboardManager; an
     * empty clipboard gives "".
     */
    public String ufoGetStringToPasteboard() {
        CharSequence text = ((ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
        return text == null ? "" : text.toString();
    }

    public String ufoGetXGStartParam() {
        return mActivity.getXGStartParam();
    }

    /**
     * Sends the message while holding the handler's monitor and then waits, which releases it, so
     * a notify on that monitor from the handler cannot slip in before the wait starts. The call
     * returns after such a notify or after 3000 ms, then reports hasKeyboardHided. Called on the
     * handler's own thread, it waits the full 3000 ms, because the message cannot run until this
     * method returns.
     */
    public boolean ufoHideKeyboard() {

        synchronized (mUfoHandler) {
            Message msg = new Message();
            msg.what = UfoHandler.UFO_HIDE_KEYBOARD;
            mUfoHandler.sendMessage(msg);
            try {
                mUfoHandler.wait(WAIT_MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return mUfoHandler.hasKeyboardHided();
    }

    /**
     * Opens the system installer for the file at strPath through a file Uri; NEW_TASK is added so
     * the installer starts in its own task.
     */
    public void ufoInstallPackage(String strPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkFile = new File(strPath);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }

    /**
     * Passes index and data unchanged to GLThread.ufoInterfaceExCallback.
     */
    public void ufoInterfaceExImpl(int index, byte[] data) {
        GLThread.ufoInterfaceExCallback(index, data);
    }

    /**
     * True when the package manager knows the package; NameNotFoundException gives false after its
     * trace is printed.
     */
    public boolean ufoIsApplicationExist(String packageName) {
        boolean exists = false;
        PackageManager manager = mActivity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            if (null != info) {
                exists = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return exists;
    }

    public boolean ufoIsWifiEnabled() {
        WifiManager wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
        return wifi.isWifiEnabled();
    }

    /**
     * False with no connectivity service, no active network, or an active network that is not
     * available; the second log line runs only for an available one.
     */
    public boolean ufoNetWorkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager ==null) {
            return   false;
        } else {
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
            Log.d("JNIInterface","isNetworkAvailable info:"+networkinfo);
            if(networkinfo == null || !networkinfo.isAvailable()) {
                return   false;
            }
            Log.d("JNIInterface","isNetworkAvailable info.isAvailable():"+networkinfo.isAvailable());
            return   true;
        }
    }

    /**
     * Registers the WiFi signal receiver and a phone listener for signal strength and data
     * connection state, whatever the network state. The return value only says whether a network
     * was connected or connecting at the time of the call. Pair it with
     * ufoUnregisterWirelessSignalCallback.
     */
    public boolean ufoRegisterWirelessSignalCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        boolean valid = false;

        if ((networkinfo != null) && networkinfo.isConnectedOrConnecting()) {
            valid = true;
        }

        mActivity.registerWifiSignalChangedReceiver();
        TelephonyManager telephonyManager = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mMyPhoneStateListener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                        | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        return valid;
    }


	/**
	 * Dispatches by model id: the four ModelID cases drive login and verify codes, and the literal
	 * ids 10, 13, 11 and 14 start payment flows through AppPayManager. Each case reads fixed array
	 * positions inside its own try, so a null or short array ends as a caught exception that is
	 * only printed. Unknown ids do nothing.
	 */
	public void ufoRequestAction(int modelID, String[] stringArray,
            int[] intArray) {
		Log.d("JNIInterface", "modelID=" + modelID);
        if(stringArray != null){
            for (int j = 0; j < stringArray.length; j++) {
                Log.d("JNIInterface", "stringArray=" + stringArray[j]);
            }
        }
        if(intArray != null && modelID != ModelID.MODEL_ID_WT_LOGIN){ // the login's ints are the password
            for (int j = 0; j < intArray.length; j++) {
                Log.d("JNIInterface", "intArray=" + intArray[j]);
            }
        }
        switch (modelID) {

        case ModelID.MODEL_ID_WT_LOGIN: { // wtlogin 登录
        	try {
                    if (intArray != null && intArray.length > 0) {//有密码的情况
                        // Each int is narrowed to one byte, keeping its low 8 bits, so 0x1FF
                        // becomes (byte) 0xFF, which is -1.
                        byte[] login_pwd = new byte[intArray.length];
                        for (int i = 0; i < intArray.length; i++) {
                            login_pwd[i] = (byte) intArray[i];
                        }
                        Log.d("JNIInterface", "WtloginManager.getInstance().login start with psw");
                        // stringArray[0] is the uin, and the boolean argument is true only for the
                        // exact string "true" in stringArray[1].
                        WtloginManager.getInstance().login(stringArray[0],
                                "true".equals(stringArray[1]), login_pwd);
                        Log.d("JNIInterface", "WtloginManager.getInstance().login end with psw");
                    } else {//无密码的情况
                    	Log.d("JNIInterface", "WtloginManager.getInstance().login start without psw");
                        // Without a password, a fresh 16-byte array is passed as the password
                        // argument.
                        byte[] login_pwd = new byte[16];
                        WtloginManager.getInstance().login(stringArray[0],
                                "true".equals(stringArray[1]), login_pwd);
                        Log.d("JNIInterface", "WtloginManager.getInstance().login end without psw");
                    }

            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
            
        case ModelID.MODEL_ID_SEND_WT_VERIFYCODE: {
            try {
                // Needs two strings, the uin and the code; the log runs only after the call
                // returned without throwing.
                WtloginManager.getInstance().MSFsendLoginVerifyCode(stringArray[0], stringArray[1]);
                Log.d("JNIInterface", "[MSFsendLoginVerifyCode] uin=" + stringArray[0] + ",code=" + stringArray[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }

        case ModelID.MODEL_ID_REFRESH_WT_VERIFYCODE: {
            try {
                WtloginManager.getInstance().MSFrefreshLoginVerifyCode(stringArray[0]);
                Log.d("JNIInterface", "[MSFrefreshLoginVerifyCode] uin=" + stringArray[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
            
        case ModelID.MODEL_ID_CANCEL_WT_LOGIN: {
        	try {
                WtloginManager.getInstance().cancelLogin();
                Log.d("JNIInterface", "[MODEL_ID_CANCEL_WT_LOGIN]");
            } catch (Exception e) {
                e.printStackTrace();
            }
        	break;
        }
            
        // Needs stringArray[0] to [7], passed in order to launchPay together with the activity.
        case 10: {
            try {
                Log.v("apppay","apppay:model_id_apppay");
                AppPayManager.getinstance().launchPay(this.mActivity,
                        stringArray[0],stringArray[1],stringArray[2],
                        stringArray[3],stringArray[4],stringArray[5],
                        stringArray[6],stringArray[7] );
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }

        // Same eight strings as case 10, plus intArray[0] as the last argument, so a null or empty
        // int array throws and is caught.
        case 13: {
            try {
                Log.v("apppay","apppay:model_id_apppay_qqVip");
                AppPayManager.getinstance().launchOpenQQVip(this.mActivity,
                		stringArray[0],stringArray[1],stringArray[2],
                        stringArray[3],stringArray[4],stringArray[5],
                        stringArray[6],stringArray[7] ,
                        intArray[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }

        // Reads only stringArray[0] and hands it to changeApppayEnv.
        case 11: {
            try {
                Log.v("apppay","apppay:change pay env:"+ stringArray[0]);
                AppPayManager.getinstance().changeApppayEnv(stringArray[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }

        // Needs seven strings, stringArray[0] to [6], for launchNet.
        case 14: {
            try {
                Log.v("apppay","apppay:model_id_launchNet");

                AppPayManager.getinstance().launchNet(this.mActivity,
                        stringArray[0],stringArray[1],stringArray[2],
                        stringArray[3],stringArray[4],stringArray[5],
                        stringArray[6]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Registers a new SmsReceiver for the sent action, then sends one text with broadcast
     * PendingIntents for the sent and delivered results. Both use request code 0 and flags 0, so
     * repeated calls get the existing PendingIntent for the same action.
     */
    public void ufoSendMessage(String number, String message) {
        IntentFilter filter = new IntentFilter(SmsReceiver.UFO_SMS_SEND_ACTIOIN);
        SmsReceiver receiver = new SmsReceiver();
        mActivity.registerReceiver(receiver, filter);
        Intent sentIntent = new Intent(SmsReceiver.UFO_SMS_SEND_ACTIOIN);
        Intent deliveryIntent = new Intent(SmsReceiver.UFO_SMS_DEVIVERED_ACTIOIN);
        PendingIntent sentPI = PendingIntent.getBroadcast(mActivity, 0, sentIntent, 0);
        PendingIntent deliverPI = PendingIntent.getBroadcast(mActivity, 0, deliveryIntent, 0);
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(number, null, message, sentPI, deliverPI);
    }

    public void ufoSetAccelerometer(boolean enabled) {
        mActivity.setAccelerometer(enabled);
    }

    public void ufoSetKeepHandleOnPause(boolean isKeep) {
        mActivity.setKeepHandleOnPause(isKeep);
    }

    /**
     * Acquires or releases only on a change of state, so two true calls followed by one false call
     * leave the lock released; wake locks are reference-counted by default, and this flag keeps
     * the counts matched.
     */
    public void ufoSetKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            if (!mKeepScreenOn) {
                mWakeLock.acquire();
                mKeepScreenOn = true;
            }
        }
        else {
            if (mKeepScreenOn) {
                mWakeLock.release();
                mKeepScreenOn = false;
            }
        }
    }

    public void ufoSetMultiTouchEnabled(boolean enabled) {
        mActivity.setMultiTouchEnabled(enabled);
    }

    /**
     * Queues the copy on the handler; true means the message was sent, not that the clipboard was
     * written, and false only if building or sending it threw.
     */
    public boolean ufoSetStringToPasteboard(final String content) {
        boolean result = false;
        try {
            Bundle args = new Bundle();
            args.putString("content", content);
            Message msg = new Message();
            msg.what = UfoHandler.UFO_COPY_TO_PASTEBOARD;
            msg.setData(args);
            mUfoHandler.sendMessage(msg);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns true at once when WiFi is already in the wanted state. Otherwise it returns the
     * result of setWifiEnabled. When that call succeeded and bReturnAsync is false, it first polls
     * isWifiEnabled up to 3000 times with 1 ms sleeps, and returns the same result even if the
     * state never changed or the sleep was interrupted.
     */
    public boolean ufoSetWifiEnabled(boolean enabled, boolean bReturnAsync) {
        WifiManager wifi = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
        boolean isEnabled = wifi.isWifiEnabled();
        boolean ret = isEnabled == enabled;
        if (!ret) {
            boolean result = wifi.setWifiEnabled(enabled);
            if (result && bReturnAsync == false) {
                // 等待WIFI设置完成
                for (int waitTimeNumber = 0; (isEnabled = wifi.isWifiEnabled()) != enabled; ) {
                    if (waitTimeNumber >= WAIT_MILLISECONDS) {
                        return result;
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return result;
                    }
                    waitTimeNumber++;
                }
            }
            return result;

        }
        return ret;
    }

    /**
     * Playback position in milliseconds for a MediaPlayer id, background first, then effect; pool
     * sample ids and unknown ids give 0, and an exception empties both player maps and gives 0.
     */
    public int ufoSoundCurrentTime(int iId) {
        synchronized (this) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(iId);
                if( mediaPlayer != null ) {
                    return mediaPlayer.getCurrentPosition();
                }
                mediaPlayer = mMediaPlayerEffect.get(iId);
                if( mediaPlayer == null ) {
                    return 0;
                }
                return mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
            return 0;
        }
    }

    /**
     * Same lookup order as ufoSoundCurrentTime; pool sample ids and unknown ids give false.
     */
    public boolean ufoSoundIsPlaying(int iId) {
        synchronized (this) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(iId);
                if( mediaPlayer != null ) {
                    return mediaPlayer.isPlaying();
                }
                mediaPlayer = mMediaPlayerEffect.get(iId);
                if( mediaPlayer == null ) {
                    return false;
                }
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
            return false;
        }
    }

    /**
     * Pauses every MediaPlayer and then all pool streams with autoPause, once; the flag makes a
     * second call a no-op until ufoSoundResume(). If any step throws, both player maps are
     * emptied, the pool is released and the path map cleared, so every existing sound id is
     * forgotten.
     */
    public void ufoSoundPause() {
        synchronized (this) {
            try {
                if( !mMediaPlayerPaused ) {
                    Iterator<Entry<Integer, MyMediaPlayer>> iter = mMediaPlayerBackground.entrySet()
                        .iterator();
                    while (iter.hasNext()) {
                        Entry<Integer, MyMediaPlayer> entry = iter.next();
                        entry.getValue().pause();
                    }
                    iter = mMediaPlayerEffect.entrySet()
                        .iterator();
                    while (iter.hasNext()) {
                        Entry<Integer, MyMediaPlayer> entry = iter.next();
                        entry.getValue().pause();
                    }
                    mMediaPlayerPaused = true;
                    if( mSoundPool != null) {
                        mSoundPool.autoPause();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * Tries the background map, then the effect map, and otherwise treats iId as a pool sample id
     * and pauses each stream recorded for it; the global paused flag is not changed.
     */
    public void ufoSoundPause(int iId) {
        synchronized (this) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(iId);
                if( mediaPlayer != null ) {
                    mediaPlayer.pause();
                }
                else {
                    mediaPlayer = mMediaPlayerEffect.get(iId);
                    if( mediaPlayer != null ) {
                        mediaPlayer.pause();
                    }
                    else {
                        if( mSoundPool != null ) {
                            for (int streamID : soundPoolStreams(iId)) {
                                mSoundPool.pause(streamID);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * Plays a sound and returns an id for the per-id methods, or 0 on failure. Background sounds
     * get their own MediaPlayer and return its hashCode. Effects go through the SoundPool, keyed
     * by path. The first call for a path only loads the sample and returns its id, and the load
     * listener starts playback; later calls play a new stream at once and return the same sample
     * id.
     */
    public int ufoSoundPlay(String soundPath, boolean isLoop, float volume,
            boolean bBackgroundSound, boolean bPlayAssets) {
        try {
            // Players queued by completion callbacks are released here, under the same lock the
            // callbacks hold while queuing them.
            synchronized( this ) {
                ListIterator<MediaPlayer> iter = mMediaPlayerListReleased.listIterator();
                while (iter.hasNext()) {
                    iter.next().release();
                }
                mMediaPlayerListReleased.clear();
            }

            MyMediaPlayer mediaPlayer = null;
            int iSoundId = 0;

            // Reads from the package assets when the caller passes bPlayAssets false and the
            // activity reports hasReadFromAssets; dropping the first character turns
            // "/sfx/hit.ogg" into the asset name "sfx/hit.ogg".
            if (bPlayAssets == false && mActivity.hasReadFromAssets()) {
                String assetsFile = soundPath.substring(1);

                AssetFileDescriptor descriptor = mActivity.getAssets().openFd(assetsFile);
                if( bBackgroundSound) {
                    mediaPlayer = new MyMediaPlayer();
                    mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                                              descriptor.getStartOffset(),
                                              descriptor.getLength());
                    // The descriptor may be closed as soon as setDataSource has returned, since
                    // the player has taken its file descriptor, offset and length.
                    descriptor.close();
                }
                else {
                    synchronized (mFilePathSounds) {
                        int streamID = 0;
                        int loop = 0;
                        if (isLoop) {
                            loop = -1;
                        }

                        // An already loaded path plays at once with this call's volume and loop;
                        // the item's stored volume and loop stay as the first call set them.
                        if (mFilePathSounds.get(assetsFile) != null) {
                            streamID = mSoundPool.play(mFilePathSounds.get(assetsFile).soundId, volume,
                                    volume, 1, loop, 1.0f);

                            mFilePathSounds.get(assetsFile).vecStreamID.add(streamID);
                            iSoundId = mFilePathSounds.get(assetsFile).soundId;
                        }
                        else {
                            // Loading is asynchronous: the id is valid at once, but the sound
                            // plays only when onLoadComplete fires. A non-positive id is returned
                            // as is and nothing is stored, so the next call for this path tries to
                            // load again.
                            iSoundId = mSoundPool.load(descriptor, 1);
                            if (iSoundId > 0) {
                                mFilePathSounds.put(assetsFile, new SoundPoolItem(iSoundId, volume, loop));
                            }
                        }
                        descriptor.close();
                        return iSoundId;
                    }
                }
            }
            else {
                if( bBackgroundSound) {
                    mediaPlayer = new MyMediaPlayer();
                    mediaPlayer.setDataSource(soundPath);
                }
                else{
                    synchronized (mFilePathSounds) {
                        boolean bFound = false;
                        int streamID = 0;
                        int loop = 0;
                        if (isLoop) {
                            loop = -1;
                        }

                        if (mFilePathSounds.get(soundPath) != null) {
                            bFound = true;
                            streamID = mSoundPool.play(mFilePathSounds.get(soundPath).soundId, volume,
                                    volume, 1, loop, 1.0f);

                            mFilePathSounds.get(soundPath).vecStreamID.add(streamID);
                            iSoundId = mFilePathSounds.get(soundPath).soundId;
                        }

                        // Same path-keyed logic as the asset branch, but the sample loads from the
                        // file path itself.
                        if (!bFound) {
                            iSoundId = mSoundPool.load(soundPath, 1);
                            if (iSoundId > 0) {
                                mFilePathSounds.put(soundPath, new SoundPoolItem(iSoundId, volume, loop));
                            }
                        }
                        return iSoundId;
                    }
                }
            }
            // Only background MediaPlayer sounds reach this point, since both effect branches have
            // already returned; prepare is synchronous, so start runs on a ready player.
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(isLoop);
            // On completion, a non-looping player is queued for release and dropped from both
            // maps, so its id stops resolving; a looping player only logs.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                synchronized( JNIInterface.this ) {
                                    if( mp.isLooping() ) {
                                        Log.e("ufoSoundPlayError", "Recv soundPlay completion,but sound is looping");
                                        return;
                                    }
                                    mMediaPlayerListReleased.add(mp);
                                    int iId = mp.hashCode();
                                    mMediaPlayerBackground.remove(iId);
                                    mMediaPlayerEffect.remove(iId);
                                }
                            }
                });
            // The player's hashCode becomes both the returned id and its map key.
            iSoundId = mediaPlayer.hashCode();
            synchronized( this ) {
                if (bBackgroundSound) {
                    mMediaPlayerBackground.put(iSoundId, mediaPlayer);
                }
                else {
                    mMediaPlayerEffect.put(iSoundId, mediaPlayer);
                }
            }
            return iSoundId;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Like ufoSoundPlay, but always uses a MediaPlayer, for effects too, so effect ids here are
     * player hashCodes rather than pool sample ids. Its completion handler queues every completed
     * player for release without checking isLooping.
     */
    public int ufoSoundPlayByMediaPlayer(String soundPath, boolean isLoop,
            float volume, boolean bBackgroundSound, boolean bPlayAssets) {
        try {
            synchronized( this ) {
                ListIterator<MediaPlayer> iter = mMediaPlayerListReleased.listIterator();
                while (iter.hasNext()) {
                    iter.next().release();
                }
                mMediaPlayerListReleased.clear();
            }
            MyMediaPlayer mediaPlayer = new MyMediaPlayer();
            if (bPlayAssets == false && mActivity.hasReadFromAssets()) {
                String assetsFile = soundPath.substring(1);
                AssetFileDescriptor descriptor = mActivity.getAssets().openFd(assetsFile);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                                          descriptor.getStartOffset(),
                                          descriptor.getLength());
                descriptor.close();
            }
            else {
                mediaPlayer.setDataSource(soundPath);
            }
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(isLoop);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                synchronized( JNIInterface.this ) {
                                    mMediaPlayerListReleased.add(mp);
                                    int iId = mp.hashCode();
                                    mMediaPlayerBackground.remove(iId);
                                    mMediaPlayerEffect.remove(iId);
                                }
                            }
                });
            int iSoundId = mediaPlayer.hashCode();
            synchronized( this ) {
                if (bBackgroundSound) {
                    mMediaPlayerBackground.put(iSoundId, mediaPlayer);
                }
                else {
                    mMediaPlayerEffect.put(iSoundId, mediaPlayer);
                }
            }
            return iSoundId;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Acts only when the paused flag is set: it resumes each player and all pool streams with
     * autoResume, then clears the flag; errors reset all sound state as in ufoSoundPause().
     */
    public void ufoSoundResume() {
        synchronized (this) {
            try {
                if (mMediaPlayerPaused) {
                    Iterator<Entry<Integer, MyMediaPlayer>> iter = mMediaPlayerBackground.entrySet()
                        .iterator();
                    while (iter.hasNext()) {
                        Entry<Integer, MyMediaPlayer> entry = iter.next();
                        entry.getValue().resume();
                    }
                    iter = mMediaPlayerEffect.entrySet()
                        .iterator();
                    while (iter.hasNext()) {
                        Entry<Integer, MyMediaPlayer> entry = iter.next();
                        entry.getValue().resume();
                    }
                    mMediaPlayerPaused = false;
                    if (mSoundPool != null) {
                        mSoundPool.autoResume();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * Per-id counterpart of ufoSoundPause(int), with the same lookup order, ending in the pool
     * streams for a sample id.
     */
    public void ufoSoundResume(int iId) {
        synchronized( this ) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(iId);
                if( mediaPlayer != null ) {
                        mediaPlayer.resume();
                }
                else {
                    mediaPlayer = mMediaPlayerEffect.get(iId);
                    if( mediaPlayer != null ) {
                        mediaPlayer.resume();
                    }
                    else {
                        if(mSoundPool != null) {
                            for (int streamID : soundPoolStreams(iId)) {
                                mSoundPool.resume(streamID);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * Releases and forgets every MediaPlayer, then, under the pool lock, stops every recorded
     * stream and unloads every sample before clearing the path map. The pool itself stays alive
     * for later loads, and the global paused flag is left as it was.
     */
    public void ufoSoundStop() {
        synchronized( this ) {
            try {
                Iterator<Entry<Integer, MyMediaPlayer>> iter = mMediaPlayerBackground.entrySet()
                    .iterator();

                while (iter.hasNext()) {
                    Entry<Integer, MyMediaPlayer> entry = iter.next();
                    entry.getValue().release();
                }
                mMediaPlayerBackground.clear();
    
                iter = mMediaPlayerEffect.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<Integer, MyMediaPlayer> entry = iter.next();
                    entry.getValue().release();
                }
                mMediaPlayerEffect.clear();
                synchronized (mFilePathSounds) {
                    if( mSoundPool != null) {
                        for (SoundPoolItem item : mFilePathSounds.values()) {
                            for (int streamID : item.vecStreamID) {
                                mSoundPool.stop(streamID);
                            }
                            mSoundPool.unload(item.soundId);
                        }
                        mFilePathSounds.clear();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * A MediaPlayer found in either map is released and removed. Otherwise iId is taken as a pool
     * sample id: it is unloaded, its streams stopped and its path entry removed, so the next play
     * for that path loads the sample again.
     */
    public void ufoSoundStop(int iId) {
        synchronized( this ) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(iId);
                if( mediaPlayer != null ) {
                    mediaPlayer.release();
                    mMediaPlayerBackground.remove(iId);
                }
                else {
                    mediaPlayer = mMediaPlayerEffect.get(iId);
                    if( mediaPlayer != null ) {
                        mediaPlayer.release();
                        mMediaPlayerEffect.remove(iId);
                    }
                    else {
                        if( mSoundPool != null ) {
                            String filePath = null;
                            synchronized (mFilePathSounds) {
                                mSoundPool.unload(iId);
                                for (Iterator<Entry<String, SoundPoolItem>> iter = mFilePathSounds.entrySet()
                                       .iterator(); iter.hasNext();) {

                                    Map.Entry<String, SoundPoolItem> entry = iter.next();
                                    if(iId == entry.getValue().soundId) {
                                        filePath = entry.getKey();
                                        for( int i = 0; i < entry.getValue().vecStreamID.size(); i++) {
                                            mSoundPool.stop(entry.getValue().vecStreamID.get(i));
                                        }
                                        entry.getValue().vecStreamID.clear();
                                        break;
                                    }
                                }
                                if (filePath != null) {
                                    mFilePathSounds.remove(filePath);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
                mSoundPool.release();
                mFilePathSounds.clear();
            }
        }
    }

    /**
     * Duration in milliseconds for a MediaPlayer id; pool sample ids and unknown ids give 0.
     */
    public int ufoSoundTotalTime(int iId) {
        synchronized( this ) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(iId);
                if( mediaPlayer != null ) {
                    return mediaPlayer.getDuration();
                }
                mediaPlayer = mMediaPlayerEffect.get(iId);
                if( mediaPlayer == null ) {
                    return 0;
                }
                return mediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
            return 0;
        }
    }

    /**
     * Sets the volume of every background and effect player; pool streams are left unchanged.
     */
    public void ufoSoundVolume(float volume) {
        synchronized( this ) {
            try {
                Iterator<Entry<Integer, MyMediaPlayer>> iter = mMediaPlayerBackground.entrySet()
                    .iterator();

                while (iter.hasNext()) {
                    Entry<Integer, MyMediaPlayer> entry = iter.next();
                    entry.getValue().setVolume(volume, volume);
                }
                iter = mMediaPlayerEffect.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<Integer, MyMediaPlayer> entry = iter.next();
                    entry.getValue().setVolume(volume, volume);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
        }
    }

    /**
     * Per-id volume for MediaPlayer sounds only; a pool sample id matches neither map and is
     * ignored.
     */
    public void ufoSoundVolume(int iId, float volume) {
        synchronized( this ) {
            try {
                MyMediaPlayer mediaPlayer = mMediaPlayerBackground.get(iId);
                if( mediaPlayer != null ) {
                        mediaPlayer.setVolume(volume, volume);
                }
                else {
                    mediaPlayer = mMediaPlayerEffect.get(iId);
                    if( mediaPlayer != null ) {
                            mediaPlayer.setVolume(volume, volume);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerBackground.clear();
                mMediaPlayerEffect.clear();
            }
        }
    }

    /**
     * Starts the package's launcher activity if it has one; false when the package is missing or
     * has no launch intent.
     */
    public boolean ufoStartApplication(String packageName) {
        boolean started = false;

        PackageManager pm = mActivity.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            started = true;
            mActivity.startActivity(launchIntent);
        }
        return started;
    }

    /**
     * Resets the recorder's volume reading to 0 before starting, so ufoGetAudioRecordVolume starts
     * from 0 for the new recording.
     */
    public int ufoStartAudioRecord(String strFilePath, int iSampleRate, int iFormat,
            int iChannel, int iBitRate, int iVadLevel) {
        AudioRecordManager.getInstance().setVol(0);
        return AudioRecordManager.getInstance().startAudioRecord(iSampleRate, iFormat, iChannel, iBitRate, iVadLevel, strFilePath);
    }

    public int ufoStopAllAudioRecord() {
        Log.i("ufoStopAllAudioRecord", "ufoStopAllAudioRecord");
        return Audio.audioInstance.mArInstance.clearAudioRecordItem();
    }

    public int ufoStopAudioRecord(int iId) {
        Log.i("ufoStopAudioRecord", "ufoStopAudioRecord,iId: " + iId);
        return AudioRecordManager.getInstance().stopAudioRecord(iId);
    }

    /**
     * Undoes ufoRegisterWirelessSignalCallback: LISTEN_NONE detaches the phone listener, then the
     * WiFi receiver is unregistered.
     */
    public void ufoUnregisterWirelessSignalCallback() {
        TelephonyManager telephonyManager = (TelephonyManager) mActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mMyPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        mActivity.unregisterWifiSignalChangedReceiver();
    }

    /**
     * Unknown ids give false; an exception empties the video map, forgetting every video id.
     */
    public boolean ufoVideoIsPlaying(int iId) {
        synchronized( this ) {
            try {
                MyVideoMediaPlayer mediaPlayer = mMediaPlayerVideo.get(iId);
                if( mediaPlayer != null ) {
                    return mediaPlayer.isPlaying();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
            return false;
        }
    }

    /**
     * Pauses every video once; the flag makes later calls no-ops until ufoVideoResume().
     */
    public void ufoVideoPause() {
        synchronized( this ) {
            try {
                if( !mMediaPlayerVideoPaused ) {
                    Iterator<Entry<Integer, MyVideoMediaPlayer>> iter = mMediaPlayerVideo.entrySet()
                        .iterator();

                    while (iter.hasNext()) {
                        Entry<Integer, MyVideoMediaPlayer> entry = iter.next();
                        MyVideoMediaPlayer myVideoMediaPlayer = entry.getValue();
                        myVideoMediaPlayer.pause();
                    }
                    mMediaPlayerVideoPaused = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    public void ufoVideoPause(int iId) {
        synchronized( this ) {
            try {
                MyVideoMediaPlayer mediaPlayer = mMediaPlayerVideo.get(iId);
                if( mediaPlayer != null ) {
                    mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    /**
     * Creates a player for a file path or URI and returns its hashCode as the id. When the source
     * cannot be set, it returns 0 and reports VIDEO_NOT_FOUND with id 0 through
     * GLThread.ufoVideoCallback. Volume, loop mode and id are set before the player is handed to
     * the handler for playback.
     */
    public int ufoVideoPlay(String URIorFilepath, boolean bCicle, float fVolumeScaling) {
        int iRetID = 0;
        boolean bCreate = false;
        MyVideoMediaPlayer myVideoMediaPlayer = new MyVideoMediaPlayer();
        if (bCicle == true) {
            if (myVideoMediaPlayer.setFilePathOrUri(mActivity, URIorFilepath) == true) {
                bCreate = true;
            }
        } else {
            if (myVideoMediaPlayer.setFilePathOrUri(mActivity, URIorFilepath) == true) {
                bCreate = true;
            }
        }
        if (bCreate) {
            iRetID = myVideoMediaPlayer.hashCode();
            myVideoMediaPlayer.setVolume(fVolumeScaling, fVolumeScaling);
            myVideoMediaPlayer.setCircleMode(bCicle);
            myVideoMediaPlayer.setVideoId(iRetID);
            Message msg = new Message();
            msg.what = UfoHandler.UFO_PLAY_VIDEO;
            msg.obj = myVideoMediaPlayer;
            mUfoHandler.sendMessage(msg);
            mMediaPlayerVideo.put(iRetID, myVideoMediaPlayer);
        } else {
            GLThread.ufoVideoCallback(0, VIDEO_NOT_FOUND);
        }

        return iRetID;
    }

    /**
     * Resumes every video only if ufoVideoPause() set the flag, then clears it.
     */
    public void ufoVideoResume() {
        synchronized( this ) {
            try {
                if( mMediaPlayerVideoPaused ) {
                    Iterator<Entry<Integer, MyVideoMediaPlayer>> iter = mMediaPlayerVideo.entrySet()
                        .iterator();

                    while (iter.hasNext()) {
                        Entry<Integer, MyVideoMediaPlayer> entry = iter.next();

                        MyVideoMediaPlayer myVideoMediaPlayer = entry.getValue();
                        myVideoMediaPlayer.resume();
                    }
                    mMediaPlayerVideoPaused = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    public void ufoVideoResume(int iId) {
        synchronized( this ) {
            try {
                MyVideoMediaPlayer mediaPlayer = mMediaPlayerVideo.get(iId);
                if( mediaPlayer != null ) {
                    mediaPlayer.resume();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    /**
     * Stops every video and posts the removal of each player's surface view to the handler, then
     * empties the map; the paused flag is not reset.
     */
    public void ufoVideoStop() {
        synchronized( this ) {
            try {
                Iterator<Entry<Integer, MyVideoMediaPlayer>> iter = mMediaPlayerVideo.entrySet()
                    .iterator();

                while (iter.hasNext()) {
                    Entry<Integer, MyVideoMediaPlayer> entry = iter.next();
                    MyVideoMediaPlayer myVideoMediaPlayer = entry.getValue();
                    myVideoMediaPlayer.stop();
                    Message msg = new Message();
                    msg.what = UfoHandler.UFO_REMOVE_VIEW_FROM_PARENT;
                    msg.obj = myVideoMediaPlayer.mSurfaceView;
                    mUfoHandler.sendMessage(msg);
                }
                mMediaPlayerVideo.clear();
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    /**
     * Stops one video, removes it from the map, and posts the removal of its surface view; an
     * unknown id does nothing.
     */
    public void ufoVideoStop(int iId) {
        synchronized( this ) {
            try {
                MyVideoMediaPlayer mediaPlayer = mMediaPlayerVideo.get(iId);
                if( mediaPlayer != null ) {
                    mediaPlayer.stop();
                    mMediaPlayerVideo.remove(iId);
                    Message msg = new Message();
                    msg.what = UfoHandler.UFO_REMOVE_VIEW_FROM_PARENT;
                    msg.obj = mediaPlayer.mSurfaceView;
                    mUfoHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    /**
     * Applies the same scaling to both channels of every video player.
     */
    public void ufoVideoVolume(float fVolumeScaling) {
        synchronized( this ) {
            try {
                Iterator<Entry<Integer, MyVideoMediaPlayer>> iter = mMediaPlayerVideo.entrySet()
                    .iterator();

                while (iter.hasNext()) {
                    Entry<Integer, MyVideoMediaPlayer> entry = iter.next();

                    MyVideoMediaPlayer myVideoMediaPlayer = entry.getValue();
                    myVideoMediaPlayer.setVolume(fVolumeScaling, fVolumeScaling);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    public void ufoVideoVolume(int iId, float fVolumeScaling) {
        synchronized( this ) {
            try {
                MyVideoMediaPlayer mediaPlayer = mMediaPlayerVideo.get(iId);
                if( mediaPlayer != null ) {
                    mediaPlayer.setVolume(fVolumeScaling, fVolumeScaling);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mMediaPlayerVideo.clear();
            }
        }
    }

    /**
     * Returns true once registerPush has been called without throwing; the outcome of registration
     * goes to a MyXGIOperateCallback built with serverID, accountType and the activity.
     */
    public boolean ufoXinGeRegister(int serverID, int accountType, String account) {
        boolean res = false;
        try {
            if (mActivity != null) {
                XGPushManager.registerPush(mActivity, account, new MyXGIOperateCallback(serverID, accountType, mActivity));
                res = true;
            }
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * True once unregisterPush returned without throwing; any exception gives false.
     */
    public boolean ufoXinGeUnRegister() {
        boolean res = false;
        try {
            if (mActivity != null) {
                XGPushManager.unregisterPush(mActivity);
                res = true;
            }
        } catch (Exception e) {
        }
        return res;
    }

    public String ufogetQIMEI() {
        return UserAction.getQIMEI();
    }

    public void vibrate(int millisecond) {
        mVibrator.vibrate(millisecond);
    }

    public void vibrateCancel() {
        mVibrator.cancel();
    }

    /**
     * Looks the view up directly and casts it to WebViewItem; an unknown flag gives false.
     */
    public boolean webViewCanGoBack(String viewFlag) {
        WebViewItem webViewItem = (WebViewItem) mUfoHandler.findView(viewFlag);
        return webViewItem == null ? false : webViewItem.canGoBack();
    }

    /**
     * Same direct lookup and cast as webViewCanGoBack, asking canGoForward.
     */
    public boolean webViewCanGoForward(String viewFlag) {
        WebViewItem webViewItem = (WebViewItem) mUfoHandler.findView(viewFlag);
        return webViewItem == null ? false : webViewItem.canGoForward();
    }

    public void webViewClose(String viewFlag) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_CLOSE;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
    }

    /**
     * Flag-first like createEditText: the web view is built by the handler after this returns, so
     * webViewCanGoBack and webViewCanGoForward, which read the view directly, give false until
     * then.
     */
    public String webViewCreate(int x, int y, int w, int h, String urlStr, int bgColor, boolean bScrollbar) {
        String viewFlag = mUfoHandler.allocViewFlag();
        Bundle args = new Bundle();
        args.putInt("x", x);
        args.putInt("y", y);
        args.putInt("w", w);
        args.putInt("h", h);
        args.putString("url", urlStr);
        args.putInt("bgColor", bgColor);
        args.putBoolean("bScrollbar", bScrollbar);
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_CREATE;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
        return viewFlag;
    }

    public void webViewGoBack(String viewFlag) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_GOBACK;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
    }

    public void webViewGoForward(String viewFlag) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_GOFORWARD;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);

    }

    /**
     * The URL goes unchanged to the handler, which loads it for the flagged view.
     */
    public void webViewLoadUrl(String viewFlag, String url) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        args.putString("url", url);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_LOAD_URL;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);

    }

    public void webViewRefresh(String viewFlag) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_REFRESH;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);

    }

    public void webViewSetCacheEnabled(String viewFlag, boolean cacheEnabled) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        args.putBoolean("cacheEnabled", cacheEnabled);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_SET_CACHE_ENABLE;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
    }

    public void webViewSetVisible(String viewFlag, boolean bVisible) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        args.putBoolean("bVisible", bVisible);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_SET_VISIBLE;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);

    }

    public void webViewStop(String viewFlag) {
        Bundle args = new Bundle();
        args.putString("viewFlag", viewFlag);
        Message msg = new Message();
        msg.what = UfoHandler.UFO_WEBVIEW_STOP;
        msg.setData(args);
        mUfoHandler.sendMessage(msg);
    }
}
