/*
 * Holds string keys for intent extras passed between the hall and the in-game side, names of
 * stored records, and a cap on saved account entries. Callers match on the string values, so
 * changing any value breaks lookups made with the old string.
 */
package com.tencent.hall;

public class CommonKey {
	//跳转引擎过渡页
	public static final String KEY_START_FROM_HALL = "KEY_START_FROM_HALL";
	//游戏引擎版本号
	public static final String KEY_GAME_VERSION = "KEY_GAMEVERSION";
	//游戏引擎资源路径
	public static final String KEY_RESBASE = "KEY_RESBASE";
	//email反馈网址
	public static final String KEY_FEED_URL = "KEY_FEEDURL";
	//入口渠道
	public static final String KEY_ACCESSTYPE = "KEY_ACCESSTYPE";	
	//上一次登录的账号
	public static final String KEY_CUR_ACCOUNT = "KEY_CURACCOUNT";
	/**
	 * Unlike KEY_CUR_ACCOUNT, whose value drops the underscore before ACCOUNT, this value is
	 * identical to the constant name.
	 */
	public static final String KEY_CUR_PWD="KEY_CUR_PWD";
	// 记录账号密码
	public static String RMS_UinPwd = "QQGame_UinPwd_v1";
	public static final byte UIN_PWD_LIST_MAX=3;
	
	//serverlist存储
	public static String RMS_ServerList="QQRMS_ServerList";
	//自有serverlist存储
	public static String RMS_ServerList_Own="QQRMS_ServerList_Own";
		
	// 上报统计渠道号
	public static final String KEY_INTENT_REPORT_STATCHANNEL = "KEY_REPORT_STATCHANNEL";

	public static final String KEY_INTENT_REPORT_HALLCHANNEL = "KEY_INTENT_REPORT_HALLCHANNEL";
	
	// 花园版本游戏id，需要进行区分
	public static final String KEY_INTENT_HALL_GAME_ID = "GAME_ID_IN_HALL";

	// Below is intent extra key (ingame <-> hall)
	public static final String KEY_INTENT_MSF_SID = "sid";
	public static final String KEY_INTENT_MSF_ENCRYPT_D3_AUTH = "encrypt_d3_auth";
	public static final String KEY_INTENT_MSF_ENCRYPT_AUTH = "encrypt_auth";
	public static final String KEY_INTENT_MSF_A8 = "a8";
	
	
	public static final String KEY_INTENT_MSF_D3A_ST = "d3a_st";
	public static final String KEY_INTENT_MSF_D3_ST = "d3_st";
	public static final String KEY_INTENT_MSF_D3A_GTKEY_ST = "d3a_gtkey_st";
	public static final String KEY_INTENT_MSF_D3_GTKEY_ST = "d3_gtkey_st";
	/**
	 * The value is mixed case, unlike the other keys in this group, so lookups must match it
	 * exactly.
	 */
	public static final String KEY_INTENT_MSF_D3_SvcType="d3_SvcType";

	// 亲友圈房间信息及是否是房间主的标识
	public static final String KEY_INTENT_FORGATHER_LAUNCH_KEY = "HALL_PARTY_INFO";
	public static final String KEY_INTENT_FORGATHER_Hoster_MARK = "KEY_INTENT_FORGATHER_IS_HOST_KEY";
	
}
