/*
 * Wraps the TMSelfUpdateManager self-update library behind a lazily created singleton. The first
 * getInstance call initializes the library with the application context from MSDKEnv, a fixed
 * channel id and two listeners. The public methods then forward update checks, install-state
 * queries, update starts, resume and destroy to that library. Results arrive asynchronously
 * through the listeners, which log each event and pass its fields on to Myapp's static callbacks.
 */
package com.tencent.msdk.sdkwrapper.myapp;

import android.content.Context;

import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

public class MyappMananger {
	private static final String YYB_CHANNELID = "992183";
	private static MyappMananger instance = null;
	
	/**
	 * Double-checked creation: only the first caller that finds instance null inside the lock
	 * constructs it, so init runs at most once per process.
	 */
	public static MyappMananger getInstance(){
		if(instance == null){
			synchronized (MyappMananger.class){
				if(instance == null){
					instance = new MyappMananger();
				}
			}
		}
		return instance;
	}	
	
	private MyappMananger(){
		// The listener fields are declared below, but Java runs field initializers before the
		// constructor body, so init already passes non-null listeners to the library.
		init();
	}
	
	private void init(){
		Context context = MSDKEnv.getInstance().application;
		// With no application context the library is never initialized. The instance is still
		// stored, so later getInstance calls do not retry init.
		if (context != null) {
			TMSelfUpdateManager.getInstance().init(context, YYB_CHANNELID, mITMSelfUpdateListener, mYYBDownloadListener,null);
			MLog.i("init success");
		} else {
			MLog.e("context is null");
		}
	}
	
	
	/**
	 * Only triggers the check; the result comes back later through onUpdateInfoReceived.
	 */
	public void checkNeedUpdate(){
		TMSelfUpdateManager.getInstance().checkSelfUpdate();
		MLog.i("checkNeedUpdate");
	}

	
	public int checkYYBInstalled(){
		// The library's install-state code is logged and returned unchanged, with no mapping.
		int installed = TMSelfUpdateManager.getInstance().checkYYBInstallState();
		MLog.i("installed=" + installed);
		return installed;
	}
	
	public void startSaveUpdate(boolean isUseYYB){
		TMSelfUpdateManager.getInstance().startSelfUpdate(isUseYYB);
		MLog.i("isUseYYB="+isUseYYB);
	}
	
	public void onResume(){
		MLog.i("onResume");
		TMSelfUpdateManager.getInstance().onActivityResume();
	}
	
	public void onDestroy(){
		MLog.i("onDestroy");
		TMSelfUpdateManager.getInstance().destroy();
	}
	
	/**
	 * Relays YYB download progress and state to Myapp after logging them.
	 */
	private YYBDownloadListener mYYBDownloadListener = new YYBDownloadListener() {

		@Override
		public void onDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen) {
			MLog.i("url=" + url + " receiveDataLen=" + receiveDataLen + " totalDataLen=" + totalDataLen);
            Myapp.onDownloadYYBProgressChanged(url, receiveDataLen, totalDataLen);
		}

		@Override
		public void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg) {
			MLog.i("url=" + url + " state=" + state + " errorCode=" + errorCode + " errorMsg=" + errorMsg);
            Myapp.onDownloadYYBStateChanged(url, state, errorCode, errorMsg);
		}
		
		@Override
		public void onCheckDownloadYYBState(String url, int state, long receiveLen, long totalLen) {
			
		}
	};
	
	private ITMSelfUpdateListener mITMSelfUpdateListener = new ITMSelfUpdateListener(){
		
		@Override
		public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo tmSelfUpdateUpdateInfo) {
			// A null info is only logged, so Myapp receives no onCheckNeedUpdateInfo call for that
			// check.
			if(tmSelfUpdateUpdateInfo != null){
				MLog.i("NewApkSize=" + tmSelfUpdateUpdateInfo.getNewApkSize() + " NewFeature=" + tmSelfUpdateUpdateInfo.getNewFeature() 
					+ " PatchSize=" + tmSelfUpdateUpdateInfo.getPatchSize() + " Status=" + tmSelfUpdateUpdateInfo.getStatus()
					+ " UpdateDownloadUrl=" + tmSelfUpdateUpdateInfo.getUpdateDownloadUrl() + " UpdateMethod=" + tmSelfUpdateUpdateInfo.getUpdateMethod());
	            // Passes the six fields in this order: apk size, feature text, patch size, status,
	            // download URL, update method.
	            Myapp.onCheckNeedUpdateInfo(tmSelfUpdateUpdateInfo.getNewApkSize(), 
	            		tmSelfUpdateUpdateInfo.getNewFeature(), 
	            		tmSelfUpdateUpdateInfo.getPatchSize(), 
	            		tmSelfUpdateUpdateInfo.getStatus(),
	            		tmSelfUpdateUpdateInfo.getUpdateDownloadUrl(), 
	            		tmSelfUpdateUpdateInfo.getUpdateMethod());
			}else{
				MLog.e("yyb TMSelfUpdateUpdateInfo is null");
			}
		}
		
		@Override
		public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
			MLog.i("state=" + state + " errorCode=" + errorCode + " errorMsg=" + errorMsg);
            Myapp.onDownloadAppStateChanged(state, errorCode, errorMsg);
		}
		
		@Override
		public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
			MLog.i("receiveDataLen=" + receiveDataLen + " totalDataLen=" + totalDataLen);
            Myapp.onDownloadAppProgressChanged(receiveDataLen, totalDataLen);
		}
	};
}
