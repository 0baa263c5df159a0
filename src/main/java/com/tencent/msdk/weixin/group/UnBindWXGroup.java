/*
 * Asks the relation service to unlink a WeChat group by its group id and reports the outcome to
 * the game through NotifyGameUnbindWXGroup. It follows the same flow as the status query. The
 * constructor fills the inherited JSON body, and responses whose id differs from getMyId are
 * dropped. Each result is a GroupRet that callback normalises with Tools.handlerWxGroupErrorCode
 * before delivering it. Unlike the query, no group info is attached, and a success only sets flag
 * and errorCode to 0.
 */
package com.tencent.msdk.weixin.group;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.WeGameNotifyGame;
import com.tencent.msdk.api.GroupRet;
import com.tencent.msdk.remote.api.RemoteApiBase;
import com.tencent.msdk.remote.api.RemoteApiWhat;
import com.tencent.msdk.remote.api.SafeJSONObject;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindWXGroup extends RemoteApiBase {
	private static final String PATH = "/relation/wxunlink_group";
	private static final String EVENT_NAME = "UnBindWXGroup";

	public UnBindWXGroup(String unionid) {
		try {
			jsonBody.put("accessToken", accessToken);
			jsonBody.put("groupid", unionid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getPath() {
		return PATH;
	}

	@Override
	public void onSuccess(String data, int statusCode, int id) {
		// The result starts out as a failure before the id check, so a parse error delivers flag
		// and errorCode -1.
		GroupRet groupRet = new GroupRet();

		groupRet.platform = WeGame.WXPLATID;
		groupRet.flag = -1;
		groupRet.errorCode = -1;
		
		if (id != this.getMyId()) {
			Logger.d("a wrong callback");
			return;
		}

		// A null body only reaches the beacon with code 1002, and the game is not called.
		if (data == null) {
			Logger.d("onsuccess response data is null");
			reportEventToBeacon(EVENT_NAME, false, 1002, false);
		}else {
			Logger.d("onSuccess " + data);
			JSONObject json = null;
			int ret = -1;
			String msg = "";

			try {
				json = new SafeJSONObject(data);
				if (json != null) {
					ret = json.getInt("ret");
					msg = json.optString("msg");
					
					groupRet.desc = getNetDesc(json, this.getClass().getName());
					groupRet.platform = WeGame.WXPLATID;
					
					if (ret == 0) {
						groupRet.flag = 0;
						groupRet.errorCode = 0;
						reportEventToBeacon(EVENT_NAME, true, 0, false);
					} else {
						groupRet.flag = ret;
						// A non-zero ret becomes flag, and errorCode comes from getErrorCode on
						// the msg text.
						groupRet.errorCode = getErrorCode(msg);
						Logger.d("UnBindWXGroup onsuccess, ret:" + ret);
						reportEventToBeacon(EVENT_NAME, false, ret, true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.d("json error(" + EVENT_NAME + "): " + data + " statusCode: " + statusCode);
				reportEventToBeacon(EVENT_NAME, false, 1001, false);
				// The finally block still runs after this return, so the game receives the -1
				// defaults.
				return;
			}finally {
				callback(groupRet);	
			}
		}
	}
	
	/**
	 * Normalises the error code and then notifies the game; every notification in this class
	 * passes through here.
	 */
	private void callback(GroupRet groupRet){
		Tools.handlerWxGroupErrorCode(groupRet,false);

		WeGameNotifyGame.getInstance().NotifyGameUnbindWXGroup(groupRet);
	}

	@Override
	public void onFailure(String data, int statusCode, int id) {
		if (id != this.getMyId()) {
			Logger.d("a wrong callback");
			return;
		}
		Logger.d("onFailure " + data + " statusCode: " + statusCode);

		GroupRet groupRet = new GroupRet();
		groupRet.flag = -1;
		groupRet.errorCode = -1;
		groupRet.desc = data + ":" + statusCode;
		groupRet.platform = WeGame.WXPLATID;
		// Here the game is notified before the beacon event is reported, which is the reverse of
		// the order in the status query's onFailure.
		callback(groupRet);
		reportEventToBeacon(EVENT_NAME, false, statusCode, false);
	}

	@Override
	protected int getMyId() {
		return RemoteApiWhat.UnbindWXGroup.ordinal();
	}
}
