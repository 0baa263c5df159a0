/*
 * Static facade over XingeSdk for push setup, user binding, tags and local notifications. InitPush
 * must run first: it stores the context and app ids in the XingeSdk singleton, picks test mode
 * from the configured API domain and registers the device. Tag and notification calls reach the
 * push library only once that registration has set XingeSdk's initialized flag.
 * AddLocalNotification turns a JSON string into a LocalMessage before handing it on.
 */
package com.tencent.msdk.sdkwrapper.push;

import android.app.Activity;

import com.tencent.msdk.api.LocalMessage;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.config.ConfigManager;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.push.PushSwitchMng;
import com.tencent.msdk.tools.T;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPushUtil {

	public static void InitPush(Activity aty, MsdkBaseInfo baseInfo){
		String originDomain = ConfigManager.getApiDomain(aty).trim();
		boolean isTestEnv = false;
		// Plain substring matching: a domain with "dev" anywhere in it, even inside a longer word
		// such as "device", switches on test mode.
		if (originDomain.contains("test") || originDomain.contains("dev")) {
			isTestEnv = true;
		}
		
		XingeSdk.getInstance().init(aty, baseInfo.qqAppId, baseInfo.wxAppId,
				isTestEnv);
	    // Registration must follow init, because registerAppPush reads the context that init
	    // stored.
	    XingeSdk.getInstance().registerAppPush();
	}
	
	public static void UninitPush() {
		XingeSdk.getInstance().disableInitXG();
	}
	
	public static void RegisterAppUserPush(int flag, int platform, String openid) {
		// isTimerRefresh is always false here, so a flag of 2005 binds the user just as a flag of
		// 0 does.
		XingeSdk.getInstance().registerAppUserPush(flag, platform, openid, false);
	}
	
	public static void DeletePushTag(String tag) {
		XingeSdk.getInstance().deleteTag(tag);
	}

	public static void SetPushTag(String tag) {
		XingeSdk.getInstance().setTag(tag);
	}
	
	public static void ClearLocalNotifications() {
		XingeSdk.getInstance().clearLocalNotifications(); 
	}
	
	/**
	 * Returns the id from XingeSdk, or 0 when msgData fails the emptiness check, the JSON cannot
	 * be parsed, or push is not initialized.
	 */
	public static long AddLocalNotification(String msgData) {

		long result = 0;
		LocalMessage msg = null;
		
		if(T.ckIsEmpty(msgData)) {
			MLog.i("msgData is null");
		} else {
			try {
				// Every key is read with getInt, getLong or getString, which throw on a missing
				// key or wrong type. One absent field therefore aborts the whole message and
				// returns 0, even though XingeSdk would skip -1 or empty values.
				JSONObject jsonObject = new JSONObject(msgData); 
				if (jsonObject != null) {
					
					msg = new LocalMessage();
					msg.setType(jsonObject.getInt("type"));
					msg.setAction_type(jsonObject.getInt("action_type"));
					msg.setIcon_type(jsonObject.getInt("icon_type"));
					msg.setLights(jsonObject.getInt("lights"));
					msg.setRing(jsonObject.getInt("ring"));
					msg.setVibrate(jsonObject.getInt("vibrate"));
					msg.setStyle_id(jsonObject.getInt("style_id"));
					msg.setBuilderId(jsonObject.getLong("builderId"));
					msg.setContent(jsonObject.getString("content"));
					msg.setCustom_content(jsonObject.getString("custom_content"));
					msg.setActivity(jsonObject.getString("activity"));
					msg.setPackageDownloadUrl(jsonObject.getString("packageDownloadUrl"));
					msg.setIcon_res(jsonObject.getString("icon_res"));
					msg.setPackageName(jsonObject.getString("packageName"));
					msg.setDate(jsonObject.getString("date"));
					msg.setHour(jsonObject.getString("hour"));
					msg.setIntent(jsonObject.getString("intent"));
					msg.setMin(jsonObject.getString("min"));
					msg.setTitle(jsonObject.getString("title"));
					msg.setUrl(jsonObject.getString("url"));
					msg.setRing_raw(jsonObject.getString("ring_raw"));
					msg.setSmall_icon(jsonObject.getString("small_icon"));
					result = XingeSdk.getInstance().addLocalNotification(msg);
				}
				
			} catch (JSONException e) {
				MLog.w("add AddLocalNotification push data failed!msgData:"+ msgData);
			}
				
			
		} 
		 
		return result;
	}
	
	public static String getXgVersion(){
		float xgVersion = PushSwitchMng.getInstance().getPushVersion();
		// The float is formatted with String.valueOf, so 2.46f becomes "2.46".
		return String.valueOf(xgVersion);
	}

}
