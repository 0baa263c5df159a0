/*
 * Asks the relation service whether a WeChat group exists for a group id and operation type, and
 * hands the answer to the game. The constructor fills the inherited JSON body, and getPath names
 * the endpoint. Responses come back through onSuccess or onFailure with a request id. Both
 * callbacks ignore ids that do not match getMyId, then build a GroupRet, pass it through
 * Tools.handlerWxGroupErrorCode and deliver it with NotifyGameQueryWXGroupStatus.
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

public class QueryWXGroupStatus extends RemoteApiBase {
	private static final String PATH = "/relation/wxget_groupstatus";
	private static final String EVENT_NAME = "QueryWXGroupStatus";

	/**
	 * A JSONException while filling the body is only printed, and the object is still built with
	 * whatever keys were already added.
	 */
	public QueryWXGroupStatus(String unionid, int type){
		try {
			jsonBody.put("accessToken", accessToken);
			jsonBody.put("groupid", unionid);
			jsonBody.put("op_type", type);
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
		// A response carrying another request type's id is ignored, and the game is not notified.
		if (id != this.getMyId()) {
			Logger.d("a wrong callback");
			return;
		}

		// A null body is only reported to the beacon with code 1002, and the game gets no
		// notification on this path.
		if (data == null) {
			Logger.d("onsuccess response data is null");
			reportEventToBeacon(EVENT_NAME, false, 1002, false);
		} else {
			Logger.d("onSuccess " + data);
			
			JSONObject json = null;
			int ret = -1;
			String msg = "";
			
			GroupRet groupRet = new GroupRet();

			groupRet.mWXGroupInfo = new WXGroupInfo();
			groupRet.platform = WeGame.WXPLATID;
			// errorCode starts at -1, so a body that fails to parse reaches the game as a failure.
			groupRet.errorCode = -1;
			
			try {
				json = new SafeJSONObject(data);
				if (json != null) {
					ret = json.getInt("ret");
					msg = json.optString("msg");
					groupRet.desc = getNetDesc(json, getClass().getName());
					
					if (ret == 0) {
						groupRet.flag = 0;
						groupRet.errorCode = 0;
						// status takes is_has, or -1 when the key is absent; e.g. a body with ret
						// 0 and no is_has yields status -1 with errorCode 0.
						int is_has = json.optInt("is_has",-1);
						groupRet.mWXGroupInfo.status = is_has;
						
						reportEventToBeacon(EVENT_NAME, true, 0, false);
					} else {
						groupRet.flag = ret;
						// A non-zero ret is kept as flag, while errorCode is derived by
						// getErrorCode from the msg text.
						groupRet.errorCode = getErrorCode(msg);
						Logger.d("QueryWXGroupStatus onsuccess, ret:" + ret);
						reportEventToBeacon(EVENT_NAME, false, ret, true);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.d("json error(" + EVENT_NAME + "): " + data + " statusCode: " + statusCode);
				reportEventToBeacon(EVENT_NAME, false, 1001, false);
				// The finally block still runs after this return, so a malformed body is also
				// delivered to the game with errorCode -1.
				return;
			} finally{
				Tools.handlerWxGroupErrorCode(groupRet,false);
				
				WeGameNotifyGame.getInstance().NotifyGameQueryWXGroupStatus(groupRet);
			}
		}
	}

	@Override
	public void onFailure(String data, int statusCode, int id) {
		if (id != this.getMyId()) {
			Logger.d("a wrong callback");
			return;
		}
		Logger.d("onFailure " + data + " statusCode: " + statusCode);
		reportEventToBeacon(EVENT_NAME, false, statusCode, false);

		GroupRet groupRet = new GroupRet();
		groupRet.flag = -1;
		groupRet.errorCode = -1;
		groupRet.mWXGroupInfo = new WXGroupInfo();
		// desc joins the failure body and the status code; e.g. a body of "err" with status 500
		// gives "err:500".
		groupRet.desc = data + ":" + statusCode;
		groupRet.platform = WeGame.WXPLATID;
		
		Tools.handlerWxGroupErrorCode(groupRet,false);

		WeGameNotifyGame.getInstance().NotifyGameQueryWXGroupStatus(groupRet);
	}

	@Override
	protected int getMyId() {
		return RemoteApiWhat.QueryWXGroupStatus.ordinal();
	}
}
