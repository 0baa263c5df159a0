/*
 * Bridges WeChat SDK callbacks to the game. handleIntent reads extras from the incoming Intent,
 * creates and registers the shared WeChat API in MSDKEnv if needed, and lets it dispatch to onReq
 * or onResp. Each callback packs request or response fields into the transpatentData JSON,
 * relaunches the app's launch activity and finishes the hosting activity. When native isMSDKInited
 * returns true, the JSON goes straight to WXSdk; otherwise it travels in the launch Intent as
 * WX_EVENT_TYPE and WX_EVENT_DATA extras for later delivery.
 */
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.LaunchFromWX;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.framework.tools.ChannelUtil;
import com.tencent.msdk.sdkwrapper.wx.WXSdk;
import com.tencent.msdk.tools.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 必须实现 IWXAPIEventHandler 接口，处理 WXApi 发起的 onReq 与 onResp 回调。
 * 
 */
public class WXEntry implements IWXAPIEventHandler {
	/**
	 * Stored under WX_EVENT_TYPE so the launched app can tell a deferred onReq payload (1) from an
	 * onResp payload (2).
	 */
	public static final int WX_EVENT_REQ = 1;
	public static final int WX_EVENT_RESP = 2;
	public static final String WX_EVENT_TYPE = "wx_event_type";
	public static final String WX_EVENT_DATA = "wx_event_data";

	/**
	 * One JSON object per instance, filled by whichever callback runs; keys are only added or
	 * overwritten and never cleared, so fields from an earlier callback on the same instance stay
	 * in later payloads.
	 */
	private JSONObject transpatentData = new JSONObject();

	/**
	 * Set from Intent extras in handleIntent and copied into the JSON by both callbacks, so
	 * handleIntent must run before the SDK calls back for these to hold values.
	 */
	private String platformId;
	private String messageExt;
	private String wx_card_list;

	private Activity wxEntryActivity;

	public WXEntry(Activity act) {
		this.wxEntryActivity = act;
	}

	public void handleIntent(Intent intent) {
		// Extras are read only when present; otherwise the three fields keep their earlier values,
		// which are null on a fresh instance.
		if(intent != null && intent.getExtras() != null){
			Bundle b = intent.getExtras();
			platformId = b.getString("platformId");
			messageExt = b.getString("messageExt");
			wx_card_list = b.getString("_wxapi_add_card_to_wx_card_list");
		}
		
		// The API is created once and kept in the shared MSDKEnv, so later entries reuse the
		// registration made with the game's wxAppId.
		if (MSDKEnv.getInstance().wxApi == null) {
			MSDKEnv.getInstance().wxApi = WXAPIFactory.createWXAPI(this.wxEntryActivity,
					MSDKEnv.getInstance().gameInfo.wxAppId);
			MSDKEnv.getInstance().wxApi.registerApp(MSDKEnv.getInstance().gameInfo.wxAppId);
		}
		
		// When the SDK accepts the Intent it calls onReq or onResp on this handler; a false result
		// means neither callback will launch the game, so it is launched here.
		boolean bret = MSDKEnv.getInstance().wxApi.handleIntent(intent, this);
		if (bret == false) {
			MLog.e("WX API can not handle this Intent!");
			// 如果未能处理携带的数据，则当做普通请求需要拉起游戏
			PackageManager pm = wxEntryActivity.getPackageManager();
			String pName = wxEntryActivity.getPackageName();
			Intent iMainActivity = pm.getLaunchIntentForPackage(pName);
			iMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			iMainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			wxEntryActivity.startActivity(iMainActivity);
			wxEntryActivity.finish();
		}
	}

	@Override
	// 请求
	public void onReq(BaseReq req) {
		MLog.i("onReq");
		// An empty openId is replaced with "" so the payload always carries a wx_openId key.
		if (T.ckIsEmpty(req.openId)) {
			MLog.i("wx req openId is null");
			req.openId = "";
		} else {
			MLog.i("wx req openId is " + req.openId);
		}

		try {
			this.transpatentData.put("wx_callback", "onReq");
			this.transpatentData.put("platformId", this.platformId);
			this.transpatentData.put("wx_transaction", req.transaction);
			this.transpatentData.put("wx_openId", req.openId);
			this.transpatentData.put("msdk_errCode", 0);
			
			// Only these two request types add extra fields; any other request sends just the
			// common keys set above.
			if (req instanceof LaunchFromWX.Req) {
				MLog.i("req is LaunchFromWX.Req");
				this.transpatentData.put("wx_mediaTagName", "wgWXGameRecommend");
				
				LaunchFromWX.Req lfw_req = (LaunchFromWX.Req)req;
				this.transpatentData.put("messageExt", lfw_req.messageExt);
				this.transpatentData.put("country", lfw_req.country);
				this.transpatentData.put("lang", lfw_req.lang);
			} else if (req instanceof ShowMessageFromWX.Req) { 
				MLog.i("req is ShowMessageFromWX.Req");
				ShowMessageFromWX.Req sm_req = (ShowMessageFromWX.Req)req;
				// The cast requires the message's media object to be a WXAppExtendObject; its
				// extInfo becomes the media tag name.
				WXAppExtendObject exobj = (WXAppExtendObject)sm_req.message.mediaObject;
				
				String mediaTagName = exobj.extInfo;
				this.transpatentData.put("wx_mediaTagName", mediaTagName);
				
				WXMediaMessage msg = sm_req.message;
				this.transpatentData.put("country", sm_req.country);
				this.transpatentData.put("lang", sm_req.lang);
				
				// The message's own messageExt wins; when it is empty the value taken from the
				// Intent extras is used instead.
				if(!T.ckIsEmpty(msg.messageExt)) {
					this.transpatentData.put("messageExt", msg.messageExt);
				}
				else {	
					this.transpatentData.put("messageExt", messageExt);
				}
			}
		} catch (JSONException e) {
			MLog.e(e);
		}

		MLog.i("WeiXin data: " + this.transpatentData.toString());

		ChannelUtil.setPlatformId("wechat");

		PackageManager pm = wxEntryActivity.getPackageManager();
		String pName = wxEntryActivity.getPackageName();
		Intent iMainActivity = pm.getLaunchIntentForPackage(pName);
		iMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		iMainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// When MSDK is ready the game is brought up and the JSON is delivered directly.
		if (isMSDKInited()) { 
			wxEntryActivity.startActivity(iMainActivity);
			wxEntryActivity.finish();
			WXSdk.platformReqEvent(this.transpatentData.toString());
		} else {
			// MSDK 未初始化时先启动应用，应用启动后需要从Intent中取到微信返回的信息并回调
			MLog.i("MSDK is not init, would call back in WGPlatform.handleCallback()");
			// Without MSDK, the payload rides in the launch Intent so the started app can read it
			// and run the callback itself.
			iMainActivity.putExtra(WX_EVENT_TYPE, WX_EVENT_REQ);
			iMainActivity.putExtra(WX_EVENT_DATA, this.transpatentData.toString());

			wxEntryActivity.startActivity(iMainActivity);
			wxEntryActivity.finish();
		}
	}

	@Override
	// 发送消息的返回
	public void onResp(BaseResp resp) {
		MLog.i("onResp");

		// 启动游戏固定代码
		PackageManager pm = wxEntryActivity.getPackageManager();
		String pName = wxEntryActivity.getPackageName();
		Intent iMainActivity = pm.getLaunchIntentForPackage(pName);
		iMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		iMainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		MLog.i("getComponent" + iMainActivity.getComponent().flattenToString());

		try {
			this.transpatentData.put("wx_callback", "onResp");
			this.transpatentData.put("platformId", this.platformId);
			// The raw WeChat code is stored as a string, while msdk_errCode holds the int mapped
			// by toMSDKFlag.
			this.transpatentData.put("wx_errCode", String.valueOf(resp.errCode));
			this.transpatentData.put("msdk_errCode", toMSDKFlag(resp.errCode));
			this.transpatentData.put("wx_errStr", resp.errStr);
			this.transpatentData.put("wx_transaction", resp.transaction);
			this.transpatentData.put("wx_openId", resp.openId);

			MLog.i("wx transaction: " + resp.transaction);

			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp res = (SendAuth.Resp) resp;

				MLog.i("code: " + res.code);
				this.transpatentData.put("wx_code", res.code);
				this.transpatentData.put("country", res.country);
				this.transpatentData.put("lang", res.lang);
			} 
			
			// The card list from the Intent extras is attached only for this transaction tag.
			if ("wechatAddCardToWXCardPackage".equals(resp.transaction)) {
				this.transpatentData.put("_wxapi_add_card_to_wx_card_list", wx_card_list);
			}
		} catch (JSONException e) {
			MLog.e(e);
		}

		MLog.i("WeiXin data: " + this.transpatentData.toString());
		
		wxEntryActivity.finish();

		if (isMSDKInited()) {
			// MSDK 已初始化时直接拉起游戏，到时候去处理微信返回的信息
			if (!"msdkwebpage".equals(resp.transaction)) {
				wxEntryActivity.startActivity(iMainActivity);
			}
			wxEntryActivity.finish();

			// 微信返回的数据回调给游戏
			WXSdk.platformRespEvent(this.transpatentData.toString());
		} else {
			// MSDK 未初始化时先启动应用，应用启动后需要从Intent中取到微信返回的信息并回调
			MLog.i("MSDK is not init, would call back in WGPlatform.handleCallback()");

			iMainActivity.putExtra(WX_EVENT_TYPE, WX_EVENT_RESP);
			iMainActivity.putExtra(WX_EVENT_DATA, this.transpatentData.toString());
			wxEntryActivity.startActivity(iMainActivity);
			wxEntryActivity.finish();
		}
	}

	/**
	 * Maps a WeChat errCode to an MSDK flag: 0 gives 0, -2 gives 2002, -4 gives 2003, and any
	 * other value, such as 5, gives 2004.
	 */
	int toMSDKFlag(int value) {
		int msdk_flag = 0;
		switch (value) {
		case 0:
			msdk_flag = 0;
			break;
		case -2:
			msdk_flag = 2002;
			break;
		case -4:
			msdk_flag = 2003;
			break;
		default:
			msdk_flag = 2004;
		}
		return msdk_flag;
	}
	
	/**
	 * Implemented in native code; its result chooses between immediate delivery through WXSdk and
	 * deferring the payload through Intent extras.
	 */
	public static native boolean isMSDKInited();
}
