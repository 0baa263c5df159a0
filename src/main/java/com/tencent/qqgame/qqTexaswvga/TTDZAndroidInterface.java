/*
 * Static helpers that act on the Unity player's current activity or on the process itself. They
 * read the installed package path, launch the system installer for an APK file, end the game, and
 * open an image picker.
 */
package com.tencent.qqgame.qqTexaswvga;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.Serializable;

public class TTDZAndroidInterface implements Serializable 
{
	// 得到游戏包路径
	public static String TTDZGetApplicationSourceDir() 
	{
		// Any failure, such as the package lookup throwing, returns the empty string rather than
		// propagating.
		String strPath = "";
		try
		{
			String strPackageName = UnityPlayer.currentActivity.getApplication().getPackageName();
			ApplicationInfo appInfo = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(strPackageName,0);
			strPath = appInfo.sourceDir;
		}
		catch (Exception e) 
		{}
		return strPath;
	}
	
	// 安装安装包
	public static void TTDZInstallPackage(String apkFilePath) 
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer screen start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
		UnityPlayer.currentActivity.startActivity(intent); // 安装
	}
	
	// 退出游戏
	public static void TTDZExitGame() 
	{
		// System.exit ends the runtime with status 0, while TTDZKillProcess instead signals the
		// process's own pid.
		System.exit(0);
	}
	
	// 杀死当前进程
	public static void TTDZKillProcess() 
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	  public static void OpenPhotoAndSelect() {
		  Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 

		  intent.setType("image/*");
		  // The chosen image comes back to the current activity's onActivityResult under request
		  // code 108, which that handler has to match.
		  UnityPlayer.currentActivity.startActivityForResult(intent, 108);
	  }		
}
