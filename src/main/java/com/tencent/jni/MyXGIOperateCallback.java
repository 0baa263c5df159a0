/*
 * After the push operation succeeds, replaces the app's version tag. Six fixed older tags are
 * deleted, then platform plus "_Ver" plus game version is set, so platform 2 with version 40013
 * gives "QQ_Ver40013". A platform other than 1 or 2 leaves the prefix empty. Exceptions are
 * ignored, and a failure does nothing.
 */
package com.tencent.jni;

import android.app.Activity;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

class MyXGIOperateCallback implements XGIOperateCallback
{
	private int gameVersion = -1;
	private int platform = -1;
	private Activity mActivity = null;
	public MyXGIOperateCallback(int gameVersion, int platform, Activity activity) {
		super();
		this.gameVersion = gameVersion;
		this.platform = platform;
		mActivity = activity;
	}
	
	@Override
	public void onSuccess(Object data, int flag)
	{
		try {
			String strPlatform = "";
			switch (platform) {
			case 1:
				strPlatform = "WX";
				break;
			case 2:
				strPlatform = "QQ";
				break;
			}
			String ver = strPlatform + "_Ver" + gameVersion;
			XGPushManager.deleteTag(mActivity, "WX_Ver40010");
			XGPushManager.deleteTag(mActivity, "WX_Ver40011");
			XGPushManager.deleteTag(mActivity, "WX_Ver40012");
			XGPushManager.deleteTag(mActivity, "QQ_Ver40010");
			XGPushManager.deleteTag(mActivity, "QQ_Ver40011");
			XGPushManager.deleteTag(mActivity, "QQ_Ver40012");
			XGPushManager.setTag(mActivity, ver);
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onFail(Object data, int errCode, String msg)
	{
		
	}

}
