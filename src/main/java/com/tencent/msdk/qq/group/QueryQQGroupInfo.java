/*
 * Asks the QQ relation service for a group's relation to the current player, keyed by the group's
 * gc. The answer goes to the game through NotifyGameQueryGroupInfo. The request carries only app
 * id, openid, accessToken and gc, with no platid or guild fields. Both callbacks ignore
 * transaction ids other than getMyId, and each handled callback sends the game one GroupRet.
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

public class QueryQQGroupInfo extends RemoteApiBase{

	private static final String PATH = "/relation/get_groupinfov2";
	private static final String EVENT_NAME = "QueryQQGroupInfo";

	/**
	 * WeGame's QQ app id is used only when the inherited appId is blank. A null groupId leaves gc
	 * out of the body, because Android's JSONObject.put removes keys given null.
	 */
	public QueryQQGroupInfo(String groupId) {
		Logger.d("groupId" + groupId);
		try {
			if (TextUtils.isEmpty(appId)) {
				appId = WeGame.getInstance().qq_appid;
			}
			jsonBody.put("appid", appId);
			jsonBody.put("openid", openId);
			jsonBody.put("accessToken", accessToken);
			jsonBody.put("gc", groupId);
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
		if (response == null) {
			Logger.d("onsuccess response data is null");
			reportEventToBeacon(EVENT_NAME, false, 1002, false);
			ret.flag = -1;
			WeGameNotifyGame.getInstance().NotifyGameQueryGroupInfo(ret);
		} else {
			Logger.d("onSuccess " + response);
			ret.platform = WeGame.QQPLATID;
			try {
				JSONObject json = new JSONObject(response);
				if (json != null) {
					int result = json.optInt("ret", -1);
					String desc = json.optString("message");
					ret.desc = desc;
					// On ret 0 with a data object, only the relation string is copied into a
					// QQGroupInfo. A missing relation gives an empty string.
					if (result == 0) {
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							ret.flag = 0;
							String relation = data.optString("relation");
							QQGroupInfo info = new QQGroupInfo();
							info.relation = relation;
							ret.mQQGroupInfo = info;
							reportEventToBeacon(EVENT_NAME, true, 0, false);
						} else {
							Logger.d("QueryQQGroupInfo result data is null");
							// Both server-side failure paths here pass true as the last reporting
							// argument, while the parse-error and transport paths pass false.
							reportEventToBeacon(EVENT_NAME, false, result, true);
						}
					} else {
						Logger.d("QueryQQGroupInfo onsuccess, ret:" + result);
						reportEventToBeacon(EVENT_NAME, false, result, true);
						// flag carries the server ret unchanged, and errorCode comes from the
						// message via getErrorCode.
						ret.flag = result;
						ret.errorCode = getErrorCode(desc);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.d("json error(QueryQQGroupInfo): " + response
						+ " statusCode: " + statusCode);
				reportEventToBeacon(EVENT_NAME, false, 1001, false);
			} finally {
				 // A null response never reaches this call; the branch above tells the game itself.
				 WeGameNotifyGame.getInstance().NotifyGameQueryGroupInfo(ret);	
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
		WeGameNotifyGame.getInstance().NotifyGameQueryGroupInfo(ret);
	}

	@Override
	protected String getPath() {
		return PATH;
	}

	@Override
	protected int getMyId() {
		// Both callbacks compare against the ordinal of the QueryQQGroup constant.
		return RemoteApiWhat.QueryQQGroup.ordinal();
	}

}
