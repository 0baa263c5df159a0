/*
 * Brings ActivityMain to the front and closes itself at once, recording in a shared static flag
 * whether ActivityMain reported more than one activity.
 */
package com.tencent.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.main.ActivityMain;

//Web活动页面启动类
public class WebCallActivity extends Activity
{
	private static final String TAG = "CTU_LOG_A"; //打印LOG时区分模块标示
	private static boolean bIsCreateActivity = false;

	public static void SetCreateActiviy(boolean v)
	{
		bIsCreateActivity = v;
	}
	
	public static boolean isCreateActiviy()
	{
		return bIsCreateActivity;
	}
	
    //将主界面调到前台后关闭自身
	@Override
    public void onCreate(Bundle savedInstanceState) {
	
		Log.i(TAG, "WebCallActivity.onCreate()");
        super.onCreate(savedInstanceState);
        Intent newIntent = new Intent();
        newIntent.setClass(this, ActivityMain.class);
        
        // The flag becomes true only when getActivityNum returns 1 or less, for example 0 or 1; a
        // count of 2 or more clears it.
        if(ActivityMain.getActivityNum(getApplicationContext()) > 1)
        	bIsCreateActivity = false;
        else
        	bIsCreateActivity = true;
        
        newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(newIntent);
        finish();
	}
}
