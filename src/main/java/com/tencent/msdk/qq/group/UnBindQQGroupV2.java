/*
 * Asks the QQ relation service to unlink the QQ group bound to a guild, identified by guild id,
 * guild name and zone. The result goes to the game through NotifyGameUnbindQQGroup. The
 * constructor fills the inherited jsonBody. onSuccess parses the reply and onFailure covers
 * transport errors, and both ignore transaction ids other than getMyId. A successful reply carries
 * a data object, from which only the group's gc is passed back.
 */
package com.tencent.msdk.qq.group;

import android.text.TextUtils;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.api.GroupRet;
import com.tencent.msdk.remote.api.RemoteApiBase;
import com.tencent.msdk.remote.api.RemoteApiWhat;
import com.tencent.msdk.tools.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindQQGroupV2 extends RemoteApiBase{

	private static final String PATH = "/relation/unlink_groupv2";
	private static final String EVENT_NAME = "UnBindQQGroupV2";
	
	/**
	 * Unlike create, the body holds no platid, role or partition fields. A blank inherited appId
	 * is replaced by WeGame's QQ app id before it is written.
	 */
	public UnBindQQGroupV2(String guildId, String guildName, String zoneId) {
		Logger.d("guildId="+guildId+";guildName="+guildName+";zoneId="+zoneId);
				
		
		try {
			if (TextUtils.isEmpty(appId)) {
				appId = WeGame.getInstance().qq_appid;
			}
			jsonBody.put("appid", appId);
			jsonBody.put("openid", openId);
			jsonBody.put("accessToken", accessToken);
			jsonBody.put("guild_id", guildId);
			jsonBody.put("zone_id", zoneId);
			jsonBody.put("guild_name", guildName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onSuccess(String response, int statusCode, int transctionId) {
		if (transctionId != getMyId()) {
			Logger.d("a wrong callback");
			return;
		}
		GroupRet ret = new GroupRet();
		// A null body is counted as 1002 and the game is told of the failure.
		if (response == null) {
			Logger.d("onsuccess response data is null");
			reportEventToBeacon(EVENT_NAME, false, 1002, false);
			ret.flag = -1;
			WeGameNotifyGame.getInstance().NotifyGameUnbindQQGroup(ret);
		} else {
			Logger.d("onSuccess " + response);
			ret.platform = WeGame.QQPLATID;
			try {
				JSONObject json = new JSONObject(response);
				// A reply without a ret field reads as -1 and is treated as an error, and a
				// missing message gives an empty desc.
				int result = json.optInt("ret", -1);
				String desc = json.optString("message");
				ret.desc = desc;
				// For example, {ret:0, data:{gc:g1}} gives flag 0 and a QQGroupInfo whose
				// groupOpenid is g1. No group name is copied.
				if (result == 0) {
					JSONObject data = json.optJSONObject("data");
					if (data != null) {
						ret.flag = 0;
						String group_openid = data.optString("gc");
						QQGroupInfo info = new QQGroupInfo();
						info.groupOpenid = group_openid;
						ret.mQQGroupInfo = info;
						reportEventToBeacon(EVENT_NAME, true, 0, false);
					} else {
						Logger.e("UnBindQQGroupV2 result data is null");
						reportEventToBeacon(EVENT_NAME, false, result, false);
					}
				} else {
					// flag passes the server ret through, and errorCode is derived from the
					// message.
					ret.flag = result;
					ret.errorCode = getErrorCode(desc);
					reportEventToBeacon(EVENT_NAME, false, result, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger
						.d("json error(UnBindQQGroupV2): " + response + " statusCode: " + statusCode);
				// Parse failures count as 1001, and the finally block still notifies the game.
				reportEventToBeacon(EVENT_NAME, false, 1001, false);
			} finally {
				 WeGameNotifyGame.getInstance().NotifyGameUnbindQQGroup(ret);
			}
		}
	}

	@Override
	public void onFailure(String response, int statusCode, int transctionId) {
		if (transctionId != getMyId()) {
			Logger.d("a wrong callback");
			return;
		}
		Logger.d("onFailure " + response + " statusCode: " + statusCode);
		reportEventToBeacon(EVENT_NAME, false, statusCode, false);
		GroupRet ret = new GroupRet();
		ret.flag = -1;
		ret.errorCode = -1;
		ret.desc = response + ":" + statusCode;
		ret.platform = WeGame.QQPLATID;
		WeGameNotifyGame.getInstance().NotifyGameUnbindQQGroup(ret);
	}

	@Override
	protected String getPath() {
		return PATH;
	}

	@Override
	protected int getMyId() {
		// This request's transaction id is the ordinal of the UnBindQQGroup constant, and both
		// callbacks check it.
		return RemoteApiWhat.UnBindQQGroup.ordinal();
	}

}
