/*
 * Shows a notice screen for a host activity. onCreate takes a NoticeInfo parcel from the launching
 * intent's "alertMsg" extra and picks a text, image or web layout from its content type, using the
 * URL variants when the notice has a non-empty URL. It then hands the notice to AlertMsgManage to
 * fill that layout and sets the window format to translucent. onConfigurationChanged repeats the
 * same layout path so the content is set again after a change such as rotation, but only once
 * onCreate has stored a valid notice.
 */
package com.tencent.msdk.framework.msdkview.notice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.tencent.msdk.notice.AlertMsgManage;
import com.tencent.msdk.notice.NoticeInfo;
import com.tencent.msdk.notice.NoticeResID;
import com.tencent.msdk.tools.Logger;

public class AlertMsgActivityPrior {
	/**
	 * Set together in onCreate only when the extra really is a NoticeInfo; showNotice dereferences
	 * both, so it must not run while either is null.
	 */
	private AlertMsgManage mAlertMsgManage = null;
	private NoticeInfo mNoticeInfo = null;
	private Activity activity = null;

	
	public AlertMsgActivityPrior(Activity activity){
		this.activity = activity;
	}

    /**
     * 1. Do initialization for current activity
     * 2. Get NoticeInfo from Intent
     * 3. Create AlertMsg
     */
    public void onCreate(Bundle savedInstanceState) {
    	Logger.d("AlertActivity init");
		// Exceptions from reading the intent or building the views are logged here and not
		// rethrown, so a bad launch leaves the screen without notice content.
		try {
			Parcelable tempNoticeInfo = activity.getIntent().getParcelableExtra("alertMsg");
			// A missing extra is null and fails instanceof, so it takes the same "bad noticeinfo"
			// branch as a parcel of another type.
			if (tempNoticeInfo instanceof NoticeInfo) {
				mNoticeInfo = (NoticeInfo) tempNoticeInfo;
				mAlertMsgManage = new AlertMsgManage(activity);
				//Initialization finished, show notice
				showNotice();
			} else {
				Logger.d("AlertMsgActivity get bad noticeinfo");
			}
			
		} catch (Exception e) {
			Logger.d("AlertMsgActivity get noticeinfo exception!");
		} 
		Logger.d("AlertActivity init finished");
    }

	public void onDestroy() {
		Logger.d("Notice activity onDestory");
	}

	public void onNewIntent(Intent intent) {
		Logger.d(intent);
	}

	/**
	 * Show current notice information by NoticeInfo
	 */
    private void showNotice() {
    	Logger.d("AlertActivity:Id" + mNoticeInfo.mNoticeId
			+ ";Url:" + mNoticeInfo.mNoticeUrl
			+ ";Type:" + mNoticeInfo.mNoticeContentType
			);
		// A null or empty URL selects the plain layouts. A content type outside the three cases
		// sets no content view in either branch, but resizeView still runs.
		if (mNoticeInfo.mNoticeUrl != null && !mNoticeInfo.mNoticeUrl.equals("")) {
	        // Notice carries a URL: use the URL variants of the layouts
			switch (mNoticeInfo.mNoticeContentType) {
			case eMSG_CONTENTTYPE_TEXT:
				NoticeResID.loadTextLayout(activity);
				activity.setContentView(NoticeResID.layout_text_notice_url);
				mAlertMsgManage.displayTextNotice(mNoticeInfo);
				break;
			case eMSG_CONTENTTYPE_IMAGE:
				NoticeResID.loadImageLayout(activity);
				activity.setContentView(NoticeResID.layout_image_notice_url);
				mAlertMsgManage.displayImageNotice(mNoticeInfo);
				break;
			case eMSG_CONTENTTYPE_WEB:
				NoticeResID.loadWebLayout(activity);
				activity.setContentView(NoticeResID.layout_web_notice_url);
				mAlertMsgManage.displayWebNotice(mNoticeInfo);
				break;
			default:
				break;
			}
		} else {
			//Default layout
			switch (mNoticeInfo.mNoticeContentType) {
		    case eMSG_CONTENTTYPE_TEXT:
		    	NoticeResID.loadTextLayout(activity);
				activity.setContentView(NoticeResID.layout_text_notice);
		    	mAlertMsgManage.displayTextNotice(mNoticeInfo);
				break;

		    case eMSG_CONTENTTYPE_IMAGE:
		    	NoticeResID.loadImageLayout(activity);
				activity.setContentView(NoticeResID.layout_image_notice);
		    	mAlertMsgManage.displayImageNotice(mNoticeInfo);
				break;
		    case eMSG_CONTENTTYPE_WEB:
		    	NoticeResID.loadWebLayout(activity);
				activity.setContentView(NoticeResID.layout_web_notice);
		    	mAlertMsgManage.displayWebNotice(mNoticeInfo);
				break;
		    default:
			    break;
			}
		}
		
		resizeView();
	    Logger.d("AlertActivity:" + mNoticeInfo.mNoticeTitle);
	}

    /**
     * Reads the display metrics and makes the window translucent
     */
    private void resizeView() {
    	DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Asks for a translucent window surface so that transparent parts of the notice layout can
		// let the screen behind show through.
		activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}

	/**
     * Adapt layout for current phone configuration changed, such as screen turned
     */
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d("onConfigurationChanged");
		// Guards against a configuration change after onCreate failed to get a notice, when
		// showNotice would hit a null NoticeInfo.
		if (mNoticeInfo != null) {
			showNotice();
		}
	}
	 
}
