/*
 * Defines fourteen int constants with the consecutive values 1 through 14, one per operation. Code
 * compares these values rather than the names, so each value must stay distinct.
 */
package com.tencent.jni;

public class ModelID {

	public final static int MODEL_ID_MSF_LOGIN = 1;

	public final static int MODEL_ID_SEND_MSF_VERIFYCODE = 2;

	public final static int MODEL_ID_REFRESH_MSF_VERIFYCODE = 3;

	public final static int MODEL_ID_WT_LOGIN = 4;

	public final static int MODEL_ID_SEND_WT_VERIFYCODE = 5;

	public final static int MODEL_ID_REFRESH_WT_VERIFYCODE = 6;

	public final static int MODEL_ID_CANCEL_WT_LOGIN = 7;

	public final static int MODEL_ID_SHARE_TO_WEIXIN_SESSION = 8;

	public final static int MODEL_ID_SHARE_TO_WEIXIN_TIMELINE = 9;
	
	public final static int MODEL_ID_APPPAY = 10;
	
	public final static int MODEL_ID_CHANGE_APPPAY_ENV = 11;
	
	public final static int MODEL_ID_APPPAY_MP = 12;
	
	public final static int MODEL_ID_APPPAY_QQVIP = 13;
	
	public final static int MODEL_ID_APPPAY_LaunchNet = 14;
}
