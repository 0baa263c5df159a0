/*
 * Asks the QQ relation service to create a QQ group bound to a guild, and turns the reply into a
 * GroupRet for the game. The constructor fills the inherited jsonBody, and getPath names the
 * endpoint. Later the network layer calls onSuccess or onFailure, which act only when the
 * transaction id equals getMyId. Each handled callback reports one outcome to beacon and passes
 * one GroupRet to NotifyGameBindQQGroup.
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

public class CreateQQGroup extends RemoteApiBase {

	private static final String PATH = "/relation/createbind_groupv2";
	private static final String EVENT_NAME = "CreateQQGroup";

	/**
	 * A blank inherited appId is replaced by WeGame's QQ app id before it is written. Android's
	 * JSONObject.put removes a key whose value is null, so a null argument leaves that field out
	 * of the body.
	 */
	public CreateQQGroup(String guildId, String guildName, String zoneId,
			String roleName, String partitionId) {
    	Logger.d("guildId="+guildId + ";guildName="+guildName+";zoneId="+zoneId+";roleId="+roleName+";partition="+partitionId);
		try {
			if (TextUtils.isEmpty(appId)) {
				appId = WeGame.getInstance().qq_appid;
			}
			jsonBody.put("appid", appId);
			jsonBody.put("openid", openId);
			jsonBody.put("accessToken", accessToken);
			jsonBody.put("platid", "1");
			jsonBody.put("guild_id", guildId);
			jsonBody.put("guild_name", guildName);
			jsonBody.put("zone_id", zoneId);
			jsonBody.put("roleid", roleName);
			jsonBody.put("partition", partitionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(String response, int statusCode, int transctionId) {
		// A callback carrying another request's id is logged and dropped, and the game is not
		// notified.
		if (transctionId != getMyId()) {
			Logger.d("a wrong callback");
			return;
		}
		GroupRet ret = new GroupRet();
		// A null response is reported as 1002 and the game is told of the failure.
		if (response == null) {
			Logger.d("onsuccess response data is null");
			reportEventToBeacon(EVENT_NAME, false, 1002, false);
			ret.flag = -1;
			WeGameNotifyGame.getInstance().NotifyGameBindQQGroup(ret);
		} else {
			Logger.d("onSuccess " + response);
			ret.platform = WeGame.QQPLATID;
			try {
				JSONObject json = new JSONObject(response);
				int result = json.optInt("ret", -1);
				String desc = json.optString("message");
				ret.desc = desc;
				// For a reply {ret:0, message:ok, data:{gc:g1, group_name:n}} the game gets flag 0
				// and a QQGroupInfo with groupOpenid g1 and groupName n.
				if (result == 0) {
					JSONObject data = json.optJSONObject("data");
					if (data != null) {
						ret.flag = 0;
						String group_openid = data.optString("gc");
						String group_name = data.optString("group_name");
						QQGroupInfo info = new QQGroupInfo();
						info.groupOpenid = group_openid;
						info.groupName = group_name;
						ret.mQQGroupInfo = info;
						reportEventToBeacon(EVENT_NAME, true, 0, false);
					} else {
						Logger.e("CreateQQGroup result data is null");
						reportEventToBeacon(EVENT_NAME, false, result, false);
					}
				} else {
					// The server's ret passes through as the flag, so ret 5 gives flag 5;
					// errorCode is derived from the message text.
					ret.flag = result;
					ret.errorCode = getErrorCode(desc);
					reportEventToBeacon(EVENT_NAME, false, result, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.w("json error(CreateQQGroup): " + response
						+ " statusCode: " + statusCode);
				reportEventToBeacon(EVENT_NAME, false, 1001, false);
			} finally {
				// Runs after success, server error or parse error, so the game gets exactly one
				// notification per response.
				WeGameNotifyGame.getInstance().NotifyGameBindQQGroup(ret);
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
		// The body and status are joined, so body timeout with status 500 gives timeout:500, and a
		// null body gives null:500.
		ret.desc = response + ":" + statusCode;
		ret.platform = WeGame.QQPLATID;
		WeGameNotifyGame.getInstance().NotifyGameBindQQGroup(ret);
	}

	@Override
	protected int getMyId() {
		return RemoteApiWhat.CreateQQGroup.ordinal();
	}

	@Override
	protected String getPath() {
		return PATH;
	}

}
