/*
 * Holds integer status codes in groups by prefix and numeric range. Some values repeat across
 * groups, e.g. UinBlack and RESULT_Oidb_UinBlack are both 33, so a code can only be read together
 * with the group it came from.
 */
package com.tencent.msf;

public class MSFConst {

	// CODE
	public static final int CODE_OK = 1000;
	/**
	 * These request-level codes sit in the 1000 and 2000 ranges, apart from UinBlack.
	 */
	public static final int CODE_FAIL = 1001;
	public static final int CODE_TIMEOUT = 1002;
	public static final int CODE_INVALIDREQUEST = 1007;
	/**
	 * Same value as RESULT_Oidb_UinBlack.
	 */
	public static final int UinBlack = 33;
	public static final int CODE_USER_GRAYFAIL = 2009;

	public static final int NoLoginError = 2001;
	public static final int pwdOrActError = 2005;
	public static final int SocketException = 1009;
	// Result
	public static final int RESULT_Succ = 0;
	/**
	 * RESULT_ values: 0, then 101 to 105, then 201 to 224 with gaps, plus 10 and 253 to 255
	 * outside those runs.
	 */
	public static final int RESULT_Code = 101;
	public static final int RESULT_Sms = 102;
	public static final int RESULT_Safe = 103;
	public static final int RESULT_Update = 104;
	public static final int RESULT_Forbid = 105;
	public static final int RESULT_Fail = 201;
	public static final int RESULT_FreqLimit = 202;
	public static final int RESULT_PasswdErr = 203;
	public static final int RESULT_OidbErr = 204;
	public static final int RESULT_UinErr = 205;
	public static final int RESULT_SidErr = 206;
	public static final int RESULT_ArgsErr = 207;
	public static final int RESULT_PrivilegeErr = 208;
	public static final int RESULT_KeyErr = 210;
	public static final int RESULT_NoRegWb = 221;//用户未注册
	public static final int RESULT_NoRelUin = 222; //用户未关联uin
	public static final int RESULT_NameInvalid = 223;//昵称非法
	public static final int RESULT_NameNotExist = 224;//昵称不存在
	public static final int RESULT_Succ_Half = 10; //半登录态
	public static final int RESULT_Maintenance = 254;
	public static final int RESULT_Statistic = 253;
	public static final int RESULT_SysErr = 255;

	// Oidb return code.
	public static final int RESULT_Oidb_UinErr = 18;
	/**
	 * Small positive values that clash with nothing in RESULT_; only 33 is shared, with UinBlack.
	 */
	public static final int RESULT_Oidb_PasswdErr = 19;
	public static final int RESULT_Oidb_IPLimit = 20;
	public static final int RESULT_Oidb_PasswdErr_IPLimit = 21;
	public static final int RESULT_Oidb_UinFreeze = 32;
	public static final int RESULT_Oidb_UinBlack = 33;
	public static final int RESULT_Oidb_UinBlock = 40;
	public static final int RESULT_Oidb_SeviceTimeout = 41;
	public static final int RESULT_Oidb_DnaFocus = 37;
	public static final int RESULT_Oidb_UinNoPermissions = 98;
	public static final int RESULT_Oidb_ServerNoPermissions = 96;
	public static final int RESULT_Oidb_UinRecycle = 112;

	/**
	 * 229 lies in the 200s range beside the RESULT_ codes without clashing with any of them.
	 */
	public final static int A2OverTime = 229;//A2失效

	/**
	 * Negative codes: -10000 to -10009 with -10002 and -10008 unused, plus -302.
	 */
	public static final int ESSOVerify = -10000; // 校验
	public static final int ESSOA2Outdate = -10001; // A2过期
	public static final int ESSOConnFull = -302; // 连接已满
	public static final int ESSOA2VerifiedFailed = -10003; // A2验证失败
	public static final int ESSOA2NotFound = -10004; // 未找到A2
	public static final int ESSOA2NotPacked = -10005; // A2未打包
	public static final int ESSOA2Illegal = -10006; // A2非法
	public static final int ESSOVerifyTimeOut = -10007; // 校验超时
	public static final int ESSOBidError = -10009; // Bid错误
	
}
