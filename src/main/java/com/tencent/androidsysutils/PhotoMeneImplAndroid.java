/*
 * Carries the settings for a photo-picking screen, plus the Unity callback names it reports to,
 * and launches PhotoMenuDialogActivity with itself attached. create records a temporary path, a
 * file name and a side length. setObserver records the Unity object and the confirm, cancel and
 * error method names. showPhotoMenu puts the object into the intent as a Serializable extra under
 * the key "PhotoMeneImplAndroid", and the getters let the receiving code read these values back.
 */
package com.tencent.androidsysutils;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.io.Serializable;

/**
 * Serializable lets the whole object travel as an intent extra; its fields are only strings and an
 * int.
 */
public class PhotoMeneImplAndroid implements Serializable{
	
	private String unityObjName;
	private String imageTempPath;
	private String imageFileName;
	private int imageSideLength;
	private String strConfirmCallBack;//选中图片回调
	private String strCancelCallBack;//取消选择图片回调
	private String strErrorCallBack;
	
	public String getUnityObjName() {
		return unityObjName;
	}

	public String getImageTempPath() {
		return imageTempPath;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public int getImageSideLength() {
		return imageSideLength;
	}

	public String getStrConfirmCallBack() {
		return strConfirmCallBack;
	}

	public String getStrCancelCallBack() {
		return strCancelCallBack;
	}
	
	public String getStrErrorCallBack() {
		return this.strErrorCallBack;
	}
	

	/**
	 * Observer fields stay null until setObserver is called.
	 */
	public static PhotoMeneImplAndroid create(String strImageTempPath, String strImageFileName, int imageSideLength)
	{
		PhotoMeneImplAndroid impl = new PhotoMeneImplAndroid();
		System.out.println("andoird create");
		impl.imageTempPath = strImageTempPath;
		impl.imageFileName = strImageFileName;
		impl.imageSideLength = imageSideLength;
		return impl;
	}
	

	public void setObserver(String strUnityObject, String strConfirmCallBack, String strCancelCallBack, String strErrorCallBack)
	{
		this.unityObjName = strUnityObject;
		this.strConfirmCallBack = strConfirmCallBack;
		this.strCancelCallBack = strCancelCallBack;
		this.strErrorCallBack = strErrorCallBack;
	}
	
	public void showPhotoMenu()
	{
		System.out.println("andoird show");
		
		Intent intent = new Intent(UnityPlayer.currentActivity, PhotoMenuDialogActivity.class);
		// If setObserver has not been called yet, the extra carries null callback names.
		intent.putExtra("PhotoMeneImplAndroid", this);
		UnityPlayer.currentActivity.startActivity(intent);
		
		
	}
	
	private void showDialog()
	{
		Intent intent = new Intent(UnityPlayer.currentActivity, PhotoMenuDialogActivity.class);
		intent.putExtra("PhotoMeneImplAndroid", this);
		UnityPlayer.currentActivity.startActivity(intent);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		System.out.println("finalized");
	}

}
