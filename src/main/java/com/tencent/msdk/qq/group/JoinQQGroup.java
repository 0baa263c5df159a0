/*
 * Asks the QQ relation service to add the player to the QQ group given as gc, along with guild,
 * zone, role and partition. The outcome goes to the game through NotifyGameJoinQQGroup. The
 * constructor only builds the inherited jsonBody. onSuccess and onFailure run later and act only
 * for a transaction id equal to getMyId. Unlike group creation, a ret of 0 needs no data object,
 * and the GroupRet carries no group info.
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

public class JoinQQGroup extends RemoteApiBase{

	private static final String PATH = "/relation/join_groupv2";
	private static final String EVENT_NAME = "JoinQQGroup";
	
	/**
	 * groupId is sent under gc, the key under which a create reply carries the value stored as
	 * groupOpenid.
	 */
	public JoinQQGroup(String groupId, String guildId, String zoneId, String roleId, String partitionId) {
		Logger.d("groupId="+groupId+";guildId="+guildId+";zoneId="+zoneId+";roleId="+roleId+";partition="+partitionId);
		try {
			if (TextUtils.isEmpty(appId)) {
				appId = WeGame.getInstance().qq_appid;
			}
			jsonBody.put("appid", appId);
			jsonBody.put("openid", openId);
			jsonBody.put("accessToken", accessToken);
			jsonBody.put("platid", "1");
			jsonBody.put("guild_id", guildId);
			jsonBody.put("gc", groupId);
			jsonBody.put("zone_id", zoneId);
			jsonBody.put("roleid", roleId);
			jsonBody.put("partition", partitionId);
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
			WeGameNotifyGame.getInstance().NotifyGameJoinQQGroup(ret);
		} else {
			Logger.d("onSuccess " + response);
			ret.platform = WeGame.QQPLATID;
			try {
				JSONObject json = new JSONObject(response);
				String desc = json.optString("message");
				ret.desc = desc;
				// A missing ret reads as -1, so only an explicit ret of 0 counts as joined. desc
				// is set first, so an error still carries the server's message.
				int result = json.optInt("ret", -1);
				if (result == 0) {
					ret.flag = 0;
					reportEventToBeacon(EVENT_NAME, true, 0, false);
				} else {
					// flag keeps the raw ret, so 3 stays 3, and errorCode is derived from the
					// message.
					ret.flag = result;
					ret.errorCode = getErrorCode(desc);
					reportEventToBeacon(EVENT_NAME, false, result, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.w("json error(JoinQQGroup): " + response
						+ " statusCode: " + statusCode);
				// A body that isn't JSON is reported as 1001 and still reaches the game through
				// the finally block.
				reportEventToBeacon(EVENT_NAME, false, 1001, false);
			} finally {
				WeGameNotifyGame.getInstance().NotifyGameJoinQQGroup(ret);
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
		// For example, body busy with status 404 gives busy:404.
		ret.desc = response + ":" + statusCode;
		ret.platform = WeGame.QQPLATID;
		WeGameNotifyGame.getInstance().NotifyGameJoinQQGroup(ret);
	}
	
	@Override
	protected int getMyId() {
		return RemoteApiWhat.JoinQQGroup.ordinal();
	}

	@Override
	protected String getPath() {
		return PATH;
	}

}
