/*
 * Pulls cloud-control data from the server and applies it. pullCloudMessage hands
 * mOnCloudMsgListener to a CloudMsgMng request. On success with ret 0, the listener verifies and
 * decodes the body with checkBody, stops when the server ticket equals the stored one, and passes
 * each cfg entry to parserCloudMsg. parserCloudMsg saves changed switches through CloudMsgManager
 * and posts listener callbacks to the main thread. A ret of 1 clears the manager's preferences.
 * Responses that get past these checks end in reportdata, which reports them unless the message
 * list shows the data is already local.
 */
package com.tencent.msdk.cloudmsg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.login.LoginUtils;
import com.tencent.msdk.request.CloudMsgMng;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.MD5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullCloudMsgController {
    private static final String TAG = "PullCloudMsgController";
    private static PullCloudMsgController instance = null;
    
    /**
     * Bound to the main looper, so noticeModules runs listener callbacks on the main thread
     * whatever thread delivers the response.
     */
    private Handler mHandler;

    private PullCloudMsgController() {
    	mHandler = new Handler(Looper.getMainLooper());
    }// 构造函数

    public static PullCloudMsgController getInstance() {
        if (instance == null) {
            synchronized (PullCloudMsgController.class) {
                if (instance == null) {
                    instance = new PullCloudMsgController();
                }
            }
        }
        return instance;
    }

    public void onResume(Context context) {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }
    
    
    /**
     * 上报云控数据
     *
     * @param msg
     */
    public void reportdata(JSONObject msg) {
        if (msg == null) {
            return;
        }

        Map<String, String> datas = null;
        // optInt gives 0 when ret is missing, so here a response without ret is treated like ret
        // 0.
        int iret = msg.optInt("ret");

        // Null from checkBody, after a checksum or JSON failure, leaves datas null, so nothing is
        // reported.
        JSONObject bodyObject = checkBody(msg);

        if (bodyObject != null) {
            JSONArray msgArray = bodyObject.optJSONArray("msgList");
            // ret 1 is logged only and is not reported.
            if (iret == 1) {
                Logger.d("reportdata cloud data has not matach");
            } else {
                // With ret 0, an absent, empty or null msgList means nothing new, so there is no
                // report. Any other ret, such as 2, is reported even with an empty list.
                if (iret == 0 && (msgArray == null || "[]".equals(msgArray.toString()) || "null".equals(msgArray.toString()))) {
                    //msgList为空，云控数据已拉去到本地
                    Logger.d("reportdata cloud data has pull to loacal");
                } else {
                    datas = new HashMap<String, String>();
                    String ticket = bodyObject.optString("ticket");
                    String version = msg.optString("version");
                    String cmsg = msg.optString("msg");
                    // String.valueOf turns an absent list into the text null rather than failing.
                    datas.put("msgList", String.valueOf(msgArray));
                    datas.put("ticket", ticket);
                    datas.put("version", version);
                    datas.put("msg", cmsg);
                }
            }
        }

        if (datas != null) {
            LoginRet loginRet = new LoginRet();
            // Fills loginRet from the saved login, so the report carries that user's open_id and
            // platform.
            LoginUtils.getLocalLoginRet(loginRet);
            WeGame.getInstance().reportMsdkData(datas, "cloud_center_client", loginRet.open_id, loginRet.platform);
        }
    }

    public void pullCloudMessage() {
        Logger.d(TAG, "pullCloudMessage");
    	String type = "";

        CloudMsgMng cloudMng = new CloudMsgMng();
        // The outcome arrives later through mOnCloudMsgListener, not as a return value.
        cloudMng.pullCloudMsg(type, mOnCloudMsgListener);
    }

    public CloudMsgMng.OnCloudMsgListener mOnCloudMsgListener = new CloudMsgMng.OnCloudMsgListener() {
        @Override
        public void onCloudMsgSuccess(JSONObject msg) {
            if (msg != null) {
                Logger.d(TAG, "msg:" + msg.toString());
                // A missing ret is -1 here but 0 in reportdata. Such a response is neither applied
                // nor cleared, yet reportdata treats it as ret 0.
                int ret = msg.optInt("ret", -1);
                if (ret == 0) {//有数据
                    JSONObject bodyObject = checkBody(msg);
                    if (bodyObject == null) {
                        Logger.d("pullCloudMessage onSuccess but data check is failure");
                        return;
                    }
                    String ticket = bodyObject.optString("ticket");
                    String localTicket = CloudMsgManager.getInstance().getTicket();
                    // A matching ticket ends the callback before reportdata, so an unchanged
                    // response is neither applied nor reported.
                    if (localTicket.equals(ticket)) {//本地的ticket和下行数据的ticket相同，本地云控数据为最新
                        Logger.d(TAG, "cloud data equals local data");
                        return;
                    }
                    
                    JSONArray msglist = bodyObject.optJSONArray("msgList");
                    if (msglist != null && msglist.length() > 0) {
                        for (int i = 0; i < msglist.length(); i++) {
                            JSONObject jsonObj = msglist.optJSONObject(i);
                            if (jsonObj != null) {
                                String type = jsonObj.optString("type");
                                // Only entries of type cfg are parsed. Each cfg entry is applied
                                // in order, and the ticket is set after each one.
                                if ("cfg".equals(type)) {
                                    JSONObject cloudMsg = jsonObj.optJSONObject("body");
                                    parserCloudMsg(ticket, cloudMsg);// 解析处理云控消息
                                }
                            }
                        }
                    }
                } else if (ret == 1) {
                    // clearCloudMsg empties only the shared preferences; switches in the database
                    // and map remain.
                    CloudMsgManager.getInstance().clearCloudMsg();// 清除云控数据
                }
            } else {// 没有返回数据
                Logger.d(TAG, "msg:null");
            }
            // Reached for ret 1, other ret values, a null msg (which reportdata ignores), and ret
            // 0 responses that passed both checks.
            reportdata(msg);// 数据上报
        }

        @Override
        public void onCloudMsgFailure(String msg, int statusCode) {
            Logger.d(TAG, "onCloudMsgFailure:statusCode=" + statusCode + msg);
            handlerErrorCode(statusCode);// 处理错误
        }
    };

    /**
     * 处理错误请求
     *
     * @param statusCode 错误码标识
     */
    private void handlerErrorCode(int statusCode) {
        // Codes 100, 101, 102 and 3007 are ignored, and any other code only logs a line; no retry
        // starts here.
        switch (statusCode) {
            case 100:
            case 101:
            case 102:
            case 3007:
                // DO nothing
                break;
            default:
                Logger.d(TAG, "next pull cloud msg use spare http url ");
                break;
        }

    }

    /**
     * 解析处理cloud msg
     *
     * @param ticket   后台下发的ticket
     * @param cloudMsg json body数据里面的数据
     */
    private void parserCloudMsg(String ticket, JSONObject cloudMsg) {
        if (cloudMsg != null) {
            Logger.d(TAG, "cloudMsg:" + cloudMsg.toString());
            String stat = cloudMsg.optString(CloudSwitch.CS_STAT);
            String mta = cloudMsg.optString(CloudSwitch.CS_MTA);
            String bugly = cloudMsg.optString(CloudSwitch.CS_BUGLY);
            String xg = cloudMsg.optString(CloudSwitch.CS_XG);
            String event = cloudMsg.optString(CloudSwitch.CS_EVENT_REPORT_SWITCH);
            String ip = cloudMsg.optString(CloudSwitch.CS_REPORT_IP_SWITCH);
            String httpdns = cloudMsg.optString(CloudSwitch.CS_HTTPDNS_SWITCH);
            String cpp_msdk_version = cloudMsg.optString(CloudSwitch.CS_CPP_MSDK_VERSION);
            String need_auto_test = cloudMsg.optString(CloudSwitch.CS_NEED_AUTO_TEST);
            String auto_test_apkurl = cloudMsg.optString(CloudSwitch.CS_AUTO_TEST_APKURL);
            // The third argument only picks the callback's value type. Every key here except
            // auto_test_apkurl passes a Boolean, so its value goes through toBoolean;
            // auto_test_apkurl passes a String and is delivered unchanged.
            parserMsg(stat, CloudSwitch.CS_STAT, true);
            parserMsg(mta, CloudSwitch.CS_MTA, true);
            parserMsg(bugly, CloudSwitch.CS_BUGLY, true);
            parserMsg(xg, CloudSwitch.CS_XG, false);
            parserMsg(event, CloudSwitch.CS_EVENT_REPORT_SWITCH, true);
            parserMsg(ip, CloudSwitch.CS_REPORT_IP_SWITCH, false);
            parserMsg(httpdns, CloudSwitch.CS_HTTPDNS_SWITCH, true);
            parserMsg(cpp_msdk_version, CloudSwitch.CS_CPP_MSDK_VERSION, false);
            parserMsg(need_auto_test, CloudSwitch.CS_NEED_AUTO_TEST, false);
            parserMsg(auto_test_apkurl, CloudSwitch.CS_AUTO_TEST_APKURL, "");
            // The ticket is set after all switches are saved, so a later response with the same
            // ticket is skipped in onCloudMsgSuccess.
            CloudMsgManager.getInstance().setTicket(ticket);// 设置云拉下来的ticket
        }
    }

    /**
     * 先存储再通知模块
     * @param msg
     * @param key
     * @param defaultValue
     */
    private void parserMsg(String msg, String key, Object defaultValue) {
        // Read before any write, so the comparison below uses the previous value.
        String storedValue = CloudMsgManager.getInstance().getString(key, "");// 现在或者上一次获取的数据
        // An empty incoming value clears the stored one, and checkEquals then counts it as equal,
        // so no listener hears of it. Example: stored true, incoming empty gives a stored empty
        // string and no callback.
        if (TextUtils.isEmpty(msg)) {// 如果后台返回该key对应的数据为空则清空
            Logger.d(TAG, "清除云控开关：" + key);
            CloudMsgManager.getInstance().putString(key, "");
        }
        // Example: stored false with incoming true is saved and announced, while stored true with
        // incoming true changes nothing.
        if (!checkEquals(storedValue, msg)) {// 新的数据和上一次获取的数据或者现在的不一样
            Logger.d(TAG, "保存数据：" + key + "|" + msg);
            CloudMsgManager.getInstance().putString(key, msg);//保存数据
            noticeModules(msg, key, defaultValue);// 新的数据存储以后需要通知各个模块相关key的变化
        }
    }

    /**
     * 控制开关变更通知模块
     *
     * @param msg
     * @param key
     */
    private void noticeModules(final String msg, final String key, final Object defaultValue) {
        if(mHandler != null) {
	        // The listener is looked up again inside the task, so whichever listener is registered
	        // for the key when the 50 ms delay ends is the one called.
	        final HashMap<String, CloudMsgManager.CloudMsgChangeListener> mListeners = CloudMsgManager.getInstance().mListeners;// 回调函数列表
	        if (mListeners != null && mListeners.containsKey(key)) {
	        	//判断该key是否存在于回调列表
	            mHandler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                    // A toBoolean failure is caught and printed, so the listener is skipped
	                    // for any value other than true or false.
	                    if (defaultValue instanceof Boolean) {
	                        CloudMsgManager.CloudMsgChangeListener listener = mListeners.get(key);
	                        if (listener != null) {
	                            try {
	                                boolean bValue = CloudMsgManager.getInstance().toBoolean(msg);
	                                listener.onCloudMsgChange(key, bValue);
	                            } catch (Exception e) {
	                                e.printStackTrace();
	                            }
	                        }
	                    } else if (defaultValue instanceof String) {
	                        CloudMsgManager.CloudMsgChangeListener listener = mListeners.get(key);
	                        if (listener != null) {
	                            listener.onCloudMsgChange(key, msg);
	                        }
	                    } else if (defaultValue instanceof Long) {
	                        CloudMsgManager.CloudMsgChangeListener listener = mListeners.get(key);
	                        if (listener != null) {
	                            // A Long default would serve as the fallback when parsing fails,
	                            // but no call in parserCloudMsg passes a Long.
	                            listener.onCloudMsgChange(key, CloudMsgManager.getInstance().toLong(msg, (Long) defaultValue));
	                        }
	                    }
	                }
	            }, 50);// 延迟50ms执行
	        }
        }
    }

    /**
     * 判断两个字符串值是否相等
     *
     * @param source 旧的数据
     * @param check  新拉取的数据
     * @return 新旧数据比较
     */
    private boolean checkEquals(String source, String check) {
        // An empty new value counts as equal, so it never triggers a save or notification here.
        // Otherwise the match is exact and case-sensitive: source TRUE and check true are unequal.
        boolean result = true;
        if (!TextUtils.isEmpty(check)) {
            result = check.equals(source);
        }
        return result;
    }

    /**
     * 校验body的MD5是否与checkKey一致，一致则将body做Base64解码后解析为json
     *
     * @param msgObject 对方发送过来的整个数据体
     * @return 解析后的json，校验或解析失败返回null
     */
    private JSONObject checkBody(JSONObject msgObject) {
        // The MD5 hex of the raw body, which is still Base64 text, must match checkKey ignoring
        // case before the body is decoded. Any mismatch returns null.
        JSONObject bodyJsonObject = null;
        if (msgObject != null) {
            // SIG KEY
            String sigkey = msgObject.optString("checkKey");
            // Body
            String body = msgObject.optString("body");
            // MD5 body,
            String sigbody = MD5Util.encode2HexStr(body.getBytes());
            // SIG KEY
            if (sigkey.equalsIgnoreCase(sigbody)) {
                //Base64 Decode
                String bodyJson = new String(Base64.decode(body.getBytes(), Base64.DEFAULT));
                // Malformed decoded JSON is printed and null is returned, the same as a checksum
                // mismatch.
                try {
                    bodyJsonObject = new JSONObject(bodyJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bodyJsonObject;
    }
}
