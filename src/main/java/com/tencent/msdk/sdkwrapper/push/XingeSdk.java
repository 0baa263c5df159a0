/*
 * Keeps the Xinge push state in a singleton and routes push calls through XGPush4Msdk. init only
 * stores the context, app ids and test flag. registerAppPush and registerAppUserPush then check
 * ConfigManager.needPush. If push is on, they run the one-time initXG setup and register the
 * device or an openid-bound user; if off, they unregister and clear mIsInitXG. That flag gates
 * tags and local notifications, which only log while it is false. initXG reads an optional
 * host:port override from the config file before setting the QQ app id.
 */
package com.tencent.msdk.sdkwrapper.push;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPush4Msdk;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.msdk.api.LocalMessage;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.T;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class XingeSdk {

    /**
     * Fallbacks used by initXG when the configured override has an empty host or an unparsable
     * port.
     */
    private static final String DEFAULT_XG_PUSH_SERVER = "203.0.113.10";
    private static final int DEFAULT_XG_PUSH_PORT = 8080;

    private static volatile XingeSdk instance = null;
    private Context mAppContext;
    private String mQqAppId;
    private boolean mIsTestEnv;
    /**
     * Becomes true only after setQQAppId and setQQAppKey complete without throwing. disableInitXG
     * and both needPush-off branches reset it to false.
     */
    private boolean mIsInitXG = false;
    private String mWxAppId = "";

    public static XingeSdk getInstance() {
        if (instance == null) {
            synchronized (XingeSdk.class) {
                if (instance == null) {
                    instance = new XingeSdk();
                }
            }
        }
        return instance;
    }

    public void init(Context ctx, String qqAppId, String wxAppId,
            boolean isTestEnv) {
        this.mIsTestEnv = isTestEnv;
        // Stores the application context rather than ctx, so the singleton does not keep a
        // reference to the Activity passed in.
        this.mAppContext = ctx.getApplicationContext();
        this.mQqAppId = qqAppId;
        this.mWxAppId = wxAppId;
    }

    /**
     * Only clears the flag and does not unregister. The next registration runs initXG's setup
     * again.
     */
    public void disableInitXG() {
        this.mIsInitXG = false;
    }

    private void initXG() {
        if (mIsInitXG) {
            MLog.i("initXG have finished, no need again.");
            return;
        }

        String xgPushServer = DEFAULT_XG_PUSH_SERVER;
        int xgPushPort = DEFAULT_XG_PUSH_PORT;

        // Sets the debug server with a null host and the default port first; a valid override
        // below calls it again with its own host and port.
        XGPush4Msdk.setDebugServerInfo(mAppContext, null, xgPushPort);
        if (mIsTestEnv) {
            XGPushConfig.enableDebug(mAppContext, true);
        }

        // Optional server override configured as "host:port"
        String serverSetting = ConfigManager.readValueByKey(mAppContext, ConfigManager.configFileName,
                        "XG_PUSH_SERVER");
        if (!T.ckIsEmpty(serverSetting)) {
            // For "hostA:9000" the split gives host hostA and port 9000. "hostA:abc" logs the
            // error and keeps port 8080. ":9000" keeps the default host with port 9000. "a:b:c"
            // has three parts and skips the override entirely.
            String[] hostAndPort = serverSetting.split(":");
            if (hostAndPort != null && hostAndPort.length == 2) {
                String _xgPushServer = hostAndPort[0];
                String _xgPushPortStr = hostAndPort[1];
                int _xgPushPort = DEFAULT_XG_PUSH_PORT;
                if (!T.ckIsEmpty(_xgPushPortStr)) {
                    try {
                        _xgPushPort = Integer.valueOf(_xgPushPortStr);
                    } catch (NumberFormatException e) {
                        Logger.e("xgPort can't revert to Integer, it's value:"
                                + _xgPushPortStr);
                    }
                }
                if (!T.ckIsEmpty(_xgPushServer)) {
                    xgPushServer = _xgPushServer;
                }

                // The parsed or fallback port is applied even when the host fell back to the
                // default.
                xgPushPort = _xgPushPort;
                MLog.i("xgpush server:" + xgPushServer + ", port:" + xgPushPort);
                XGPush4Msdk.setDebugServerInfo(mAppContext, xgPushServer, xgPushPort);
            } else {
                MLog.i("xgpush are using xianwang environment");
            }
        } else {
            MLog.i("xgpush are using xianwang environment");
        }

        long xgId = 0L;
        try {
            // A non-numeric QQ app id is logged and replaced by 0, and setup still goes on with
            // xgId 0.
            xgId = Long.valueOf(mQqAppId).longValue();
        } catch (NumberFormatException e) {
            xgId = 0L;
            MLog.e("qqAppId can't revert to Long, it's value:" + mQqAppId);
        }
        
        MLog.i("register init xgId:" + xgId);
        try {
            XGPush4Msdk.setQQAppId(mAppContext, xgId);
            XGPush4Msdk.setQQAppKey(mAppContext, "");
            // Not reached if either setter throws, so the flag stays false and the next
            // registration retries initXG.
            mIsInitXG = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getPushVersion() {
        return 2.46f;
    }

    public void registerAppPush() {
        MLog.i("PUSH: " + String.valueOf(ConfigManager.needPush(mAppContext)));
        // needPush is read at each call, so a config change takes effect on the next registration.
        if (ConfigManager.needPush(mAppContext)) {
            MLog.i("PUSH opened!");
            registerXGDeviceWhenInit();
        } else {
            this.mIsInitXG = false;
            XGPush4Msdk.unregisterPush(mAppContext, null);
            MLog.i("PUSH closed!");
        }
    }

    private void registerXGDeviceWhenInit() {
        MLog.i("register device for xgpush");
        initXG();
        // A null account registers the device only; both outcomes are just logged.
        XGPush4Msdk.registerPush(mAppContext, null, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                MLog.i("register device success, token:" + String.valueOf(data));
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                MLog.w("register device failed, errCode:" + errCode
                        + ", msg:" + msg);
            }
        });
    }

    private void bindXGUser(final int platform, final String openid) {
        MLog.i("register user bind for xgpush, openid:" + openid);
        initXG();
        // Registers with the openid as account. On success the platform tag is swapped: Weixin
        // removes "QQ" and sets "WX", QQ does the reverse, and other platforms leave tags alone.
        XGPush4Msdk.registerPush(mAppContext, openid, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                MLog.i("register user success, token:" + String.valueOf(data));

                if (platform == EPlatform.ePlatform_Weixin.val()) {
                    XGPush4Msdk.deleteTag(mAppContext, "QQ");
                    XGPush4Msdk.setTag(mAppContext, "WX");
                } else if (platform == EPlatform.ePlatform_QQ.val()) {
                    XGPush4Msdk.deleteTag(mAppContext, "WX");
                    XGPush4Msdk.setTag(mAppContext, "QQ");
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                MLog.w("register user failed, errCode:"
                        + errCode + ", msg:" + msg);
            }
        });
    }

    public void registerAppUserPush(final int flag, final int platform, final String openid,
        boolean isTimerRefresh) {
        MLog.i("PUSH: " + String.valueOf(ConfigManager.needPush(mAppContext)));
        if (ConfigManager.needPush(mAppContext)) {
            // With push on, only flag 0, or flag 2005 outside a timer refresh, binds; flag 2005
            // with isTimerRefresh true and every other flag do nothing.
            if (flag == 0 || (flag == 2005 && !isTimerRefresh)) {
                bindXGUser(platform, openid);
            }
        } else {
            mIsInitXG = false;
            XGPush4Msdk.unregisterPush(mAppContext, null);
            MLog.i("PUSH Closed!");
        }
    }

    public void cancelXGPush() {
        MLog.i("cancel xg push");
        // Skips unregistering before init has stored a context. Unlike the needPush-off branches,
        // it leaves mIsInitXG unchanged.
        if ((mAppContext != null) && (ConfigManager.needPush(mAppContext))) {
            XGPush4Msdk.unregisterPush(mAppContext,null);
        }
    }

    public void clearLocalNotifications() {
        if (mIsInitXG) {
            XGPushManager.clearLocalNotifications(XingeSdk.this.mAppContext);
        } else
            MLog.i("push closed");
    }

    public long addLocalNotification(LocalMessage localMsg) {
        long jid=0;
        MLog.i("addLocalNotification");
        // Returns 0 when push is not initialized or localMsg is null.
        if (!mIsInitXG)
            MLog.i("push closed");
        else if (localMsg != null) {
            MLog.i("addLocalNotification:" + localMsg.toString());
            XGLocalMessage msg = new XGLocalMessage();
            // -1 for numbers and null or empty for strings mean "unset". Those fields are left off
            // the XGLocalMessage, so its own defaults apply.
            if (localMsg.getType() != -1)
                msg.setType(localMsg.getType());
            if (!TextUtils.isEmpty(localMsg.getTitle()))
                msg.setTitle(localMsg.getTitle());
            if (!TextUtils.isEmpty(localMsg.getContent()))
                msg.setContent(localMsg.getContent());
            if (!TextUtils.isEmpty(localMsg.getDate()))
                msg.setDate(localMsg.getDate());
            if (!TextUtils.isEmpty(localMsg.getHour()))
                msg.setHour(localMsg.getHour());
            if (!TextUtils.isEmpty(localMsg.getMin()))
                msg.setMin(localMsg.getMin());
            if (!TextUtils.isEmpty(localMsg.getIntent()))
                msg.setIntent(localMsg.getIntent());
            if (!TextUtils.isEmpty(localMsg.getUrl()))
                msg.setUrl(localMsg.getUrl());
            if (!TextUtils.isEmpty(localMsg.getActivity()))
                msg.setActivity(localMsg.getActivity());
            if (localMsg.getAction_type() != -1)
                msg.setAction_type(localMsg.getAction_type());
            if (localMsg.getBuilderId() != -1L)
                msg.setBuilderId(localMsg.getBuilderId());
            if (!TextUtils.isEmpty(localMsg.getCustom_content())) {
                // Invalid custom JSON yields a null map, and the notification is still added
                // without custom content.
                HashMap map = jsonToMap(localMsg.getCustom_content());
                if (map != null)
                    msg.setCustomContent(map);
            }
            if (!TextUtils.isEmpty(localMsg.getIcon_res()))
                msg.setIcon_res(localMsg.getIcon_res());
            if (localMsg.getIcon_type() != -1)
                msg.setIcon_type(localMsg.getIcon_type());
            if (localMsg.getLights() != -1)
                msg.setLights(localMsg.getLights());
            if (!TextUtils.isEmpty(localMsg.getPackageDownloadUrl()))
                msg.setPackageDownloadUrl(localMsg.getPackageDownloadUrl());
            if (!TextUtils.isEmpty(localMsg.getPackageName()))
                msg.setPackageName(localMsg.getPackageName());
            if (localMsg.getRing() != -1)
                msg.setRing(localMsg.getRing());
            if (!TextUtils.isEmpty(localMsg.getRing_raw()))
                msg.setRing_raw(localMsg.getRing_raw());
            if (!TextUtils.isEmpty(localMsg.getSmall_icon()))
                msg.setSmall_icon(localMsg.getSmall_icon());
            if (localMsg.getStyle_id() != -1)
                msg.setStyle_id(localMsg.getStyle_id());
            if (localMsg.getVibrate() != -1)
                msg.setVibrate(localMsg.getVibrate());
            jid = XGPush4Msdk.addLocalNotification(mAppContext,msg);

            Logger.d("addLocalNotification sucssee:" + jid);
        }

        return jid;
    }

    /**
     * Flattens only top-level keys into string values via optString, e.g. {"a":1,"b":"x"} gives
     * a="1", b="x". Returns null when the text is not a JSON object.
     */
    private HashMap<String, String> jsonToMap(String content)  {
        try
        {
            JSONObject json = new JSONObject(content);
            Iterator keyIter = json.keys();
            if (keyIter != null) {
                HashMap valueMap = new HashMap();
                while (keyIter.hasNext()) {
                    String key = (String)keyIter.next();
                    String value = json.optString(key);
                    valueMap.put(key, value);
                }
                return valueMap;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setTag(String tag) {
        MLog.i("push setTag:" + tag);
        // Tag changes are dropped, with only a log line, until initXG has succeeded.
        if (!mIsInitXG)
            MLog.i("push closed");
        else
            XGPush4Msdk.setTag(mAppContext, tag);
    }

    public void deleteTag(String tag) {
        MLog.i("push deleteTag:" + tag);
        if (!mIsInitXG)
            MLog.i("push closed");
        else
            XGPush4Msdk.deleteTag(mAppContext, tag);
    }
}
