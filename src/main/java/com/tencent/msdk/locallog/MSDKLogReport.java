/*
 * Sends SDK log lines and events to a remote collector as signed JSON POST requests. Log lines are
 * timestamped and appended on a single background thread to an in-memory buffer, which is posted
 * in one request once it passes 10000 characters; each event is posted in its own request. Both
 * paths use getReportUrl, which signs a millisecond timestamp with the app key, and getReportBody,
 * which wraps the payload with app, user and device fields. loadStaticData should run before
 * reporting so those fields are filled, and onLogin and onLogout update the user fields used by
 * later requests.
 */
package com.tencent.msdk.locallog;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.stat.DeviceInfo;
import com.tencent.msdk.tools.HexUtil;
import com.tencent.msdk.tools.T;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSDKLogReport {
    private static final String TAG = "MSDKLogReport";
    private static final String reportUrl = "https://log-report.example/logcollect/report_log";
    /**
     * Value written into eventType: 1 for a single event, 4 for a batch of cached log lines.
     */
    private static final int type_report_event = 1;
    private static final int type_report_log = 4;
    private static final String log_report_event_name = "MSDKLogReport";
    /**
     * Threshold measured in characters of the buffer, not bytes or lines.
     */
    private static final int cacheSize = 10000;

    /**
     * Created lazily by the first report; with one thread, cacheLog calls never overlap and
     * requests go out in submission order.
     */
    private static volatile Executor mExecutors;
    private static volatile MSDKLogReport instance;

    private String appId = "";
    private String appKey = "";
    private String imei = "";
    private String mid = "";
    private String msdkVersion = "";
    private String gameVersion = "";
    private String openId = "";
    private String accessToken = "";
    private int platform = EPlatform.ePlatform_None.val();
    private StringBuffer logCache;

    public MSDKLogReport() {
        logCache = new StringBuffer();
    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static MSDKLogReport getInstance() {
        if (instance == null) {
            synchronized (MSDKLogReport.class) {
                if (instance == null) {
                    instance = new MSDKLogReport();
                }
            }
        }
        return instance;
    }

    /**
     * Carries one event's arguments from reportEvent to the background EventReportTask.
     */
    private class MSDKReportInfo {
        public String eventName;
        public int eventFlag;
        public String eventMsg;
    }

    public void loadStaticData() {
        // Uses wx_appid when qq_appid is empty.
        appId = WeGame.getInstance().qq_appid;
        if (T.ckIsEmpty(appId))
            appId = WeGame.getInstance().wx_appid;

        appKey = WeGame.getInstance().getMSDKKey();
        msdkVersion = WeGame.getInstance().getMSDKVersion();
        gameVersion = WeGame.getInstance().appVersionName;
        DeviceInfo deviceInfo = new DeviceInfo(WeGame.getInstance().getActivity());
        // imei comes from a static DeviceInfo method, while mid needs the instance built from the
        // activity.
        imei = DeviceInfo.getImei();
        mid = deviceInfo.getMid();
    }

    public void reportLog(String logLevel, String log) {
        if (!WeGame.bNeedMSDKLogReport)
            return;

        if (mExecutors == null) {
            synchronized (MSDKLogReport.class) {
                if (mExecutors == null) {
                    // new executors
                    mExecutors = Executors.newFixedThreadPool(1);
                }
            }
        }

        // Line format is seconds since the epoch, a tab, the level, a tab, then the text.
        String logStr = System.currentTimeMillis() / 1000 + "\t" + logLevel + "\t" + log;
        // Only appending, and a flush when the buffer is full, happen off the calling thread; a
        // line is not sent until the buffer passes cacheSize.
        new LogReportTask().executeOnExecutor(mExecutors, logStr);
    }

    public void reportEvent(String eventName, int eventFlag, String eventMsg) {
        if (!WeGame.bNeedMSDKEventReport)
            return;

        if (mExecutors == null) {
            synchronized (MSDKLogReport.class) {
                if (mExecutors == null) {
                    // new executors
                    mExecutors = Executors.newFixedThreadPool(1);
                }
            }
        }

        MSDKReportInfo info = new MSDKReportInfo();
        info.eventName = eventName;
        info.eventFlag = eventFlag;
        info.eventMsg = eventMsg;
        // Each event is posted immediately in its own request on the shared executor.
        new EventReportTask().executeOnExecutor(mExecutors, info);
    }

    public void reportStat(long handle, String api, int rsp, String desc) {
        if (!WeGame.bNeedMSDKEventReport)
            return;

        // Packs the call into one string, e.g. api "login", handle 7, rsp 0, desc "ok" gives
        // "login|7|0|ok", used both as the event message and as the log text.
        String sb = api + "|" + handle + "|" + rsp + "|" + desc;
        reportEvent(api, rsp, sb);
        // The log copy is still subject to the separate bNeedMSDKLogReport check inside reportLog.
        reportLog("MSDKCallStat", sb);
    }

    public void onLogin(LoginRet ret) {
        if (ret != null) {
            // Later URLs and bodies carry this openid and platform; a null ret keeps the previous
            // values.
            this.openId = ret.open_id;
            this.platform = ret.platform;
        }
    }

    public void onLogout() {
        this.openId = "";
        this.platform = EPlatform.ePlatform_None.val();
    }

    private class LogReportTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            if (params.length > 0) {
                cacheLog(params[0]);
            }

            return null;
        }

    }

    private class EventReportTask extends AsyncTask<MSDKReportInfo, Void, Void> {

        @Override
        protected Void doInBackground(MSDKReportInfo... params) {
            if (params.length > 0 && params[0] != null) {
                String url = getReportUrl();
                // eventMsg is URL-encoded inside getReportBody before it is placed in the JSON.
                byte[] body = getReportBody(type_report_event, params[0].eventName, params[0].eventFlag, params[0].eventMsg);
                sendHttpReq(url, body);
            }

            return null;
        }

    }

    private void cacheLog(String log) {
        // Each entry gets a trailing newline, so a flushed batch has one line per entry.
        logCache.append(log + "\n");

        int len = logCache.length();
        // Runs on the executor thread, so the request blocks it and queued log and event tasks
        // wait until the send finishes; lines below the threshold stay in memory until a later
        // entry pushes the buffer past it.
        if (len > cacheSize) {
            // report log
            String url = getReportUrl();
            byte[] body = getReportBody(type_report_log, log_report_event_name, 0, logCache.toString());
            sendHttpReq(url, body);
            // Deleting exactly len characters removes what was sent; with a single executor thread
            // nothing is appended in between.
            logCache.delete(0, len);
        }
    }

    private String makeSig(String ts, String key) {
        String sb = "";

        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            // Signature is the lowercase hex MD5 of appKey followed by the timestamp; if MD5 is
            // unavailable it is the empty string.
            String sig = key + ts;
            m.update(sig.getBytes());
            byte[] sig_byte = m.digest();
            sb = HexUtil.bytes2HexStr(sig_byte).toLowerCase(Locale.CHINA);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sb;
    }

    private String getReportUrl() {
        // Milliseconds here, while log lines carry seconds.
        String ts = System.currentTimeMillis() + "";
        String sig = makeSig(ts, appKey);
        String paramFormat = "?timestamp=%s&appid=%s&sig=%s&openid=%s&encode=2";
        // Produces a query such as
        // ?timestamp=<ms>&appid=<appId>&sig=<md5>&openid=<openId>&encode=2, appended to reportUrl.
        String params = String.format(paramFormat, ts, appId, sig, openId);

        return reportUrl + params;
    }

    private byte[] getReportBody(int type, String eventName, int eventFlag, String eventMsg) {
        // If building the JSON throws, body stays empty and an empty byte array is returned;
        // sendHttpReq only rejects null, so that empty body is still posted.
        String body = "";

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("appid", appId);
            jsonBody.put("openid", openId);
            jsonBody.put("accessToken", accessToken);
            jsonBody.put("platform", platform);
            jsonBody.put("version", "1");
            jsonBody.put("os", "android");
            jsonBody.put("msdkVersion", msdkVersion);
            jsonBody.put("gameVersion", gameVersion);
            jsonBody.put("timeStamp", System.currentTimeMillis() + "");

            JSONObject clientInfo = new JSONObject();
            clientInfo.put("qimei", imei);
            clientInfo.put("mid", mid);
            clientInfo.put("osVersion", Build.VERSION.RELEASE);
            clientInfo.put("deviceModel", Build.MODEL);
            jsonBody.put("clientInfo", clientInfo);

            // eventList always holds exactly one event; a log batch travels as one event whose
            // eventMsg is the whole buffer.
            JSONArray eventList = new JSONArray();
            JSONObject event = new JSONObject();
            event.put("eventType", type);
            JSONObject eventContent = new JSONObject();
            eventContent.put("eventName", eventName);
            eventContent.put("eventFlag", eventFlag);
            eventContent.put("eventMsg", T.URLEncode(eventMsg));
            event.put("eventContent", eventContent);
            eventList.put(event);
            jsonBody.put("eventList", eventList);
            body = jsonBody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return body.getBytes();
    }

    private void sendHttpReq(String reqUrl, byte[] reqBody) {
        if (reqUrl == null || reqBody == null) {
            Log.e(TAG, "reqUrl or reqBody is null");
            return;
        }

        // do real request
        HttpURLConnection conn = null;
        OutputStream os = null;
        String rspData = "";

        try {
            URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Output must be enabled before connect so the body can be written to the connection.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.connect();

            os = new BufferedOutputStream(conn.getOutputStream());
            os.write(reqBody);
            os.flush();

            // read form server
            rspData = conn.getResponseMessage();

            // log
            Log.d(TAG, "url " + reqUrl);
            Log.d(TAG, (reqBody.length) + "");
            // rspData holds the HTTP reason phrase from getResponseMessage, which waits for the
            // response; the response body itself is not read.
            Log.d(TAG, "res " + rspData);
        } catch (Exception e) {
            // Network and I/O errors are only printed, and the report is dropped without a retry.
            e.printStackTrace();
        } finally {
            // Closing the stream and disconnecting run whether or not the send succeeded.
            try {
                if (os != null)
                    os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null)
                conn.disconnect();
        }

    }

}
