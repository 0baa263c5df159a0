package com.tencent.msf;

/**
 * Callbacks for login and token-switch outcomes. Every callback except onChangeTokenSucc gets the
 * uin of the request it answers. onChangeTokenSucc instead passes the new tickets as raw bytes
 * together with the uin that logged in.
 */
public interface IHallLoginListener {
	/**
	 * 切换token成功
	 * 
	 * @param newst
	 *            新的票据sskey
	 * @param newstskey
	 *            新的票据stskey
	 * @param newcookie
	 *            新的票据skey
	 * @param vkey
	 *            新的票据vkey
	 * @param a2
	 *            新的票据a2
	 * @param loginuin
	 *            登录成功的uin
	 * 
	 * */
	void onChangeTokenSucc(byte[] newst, byte[] newstskey,
			byte[] newcookie, byte[] vkey, byte[] a2, String loginuin);

	/**
	 * 登录失败，获取错误码等信息
	 * 
	 * @param curUin
	 *            上次登录的uin
	 * @param errcode
	 *            错误码
	 * @param errdetail
	 *            错误详细内容
	 */
	void onLoginFailed(String curUin, int errcode, String errdetail);

	/**
	 * 登录失败，密码或帐号错误
	 * 
	 * @param uin
	 *            帐号
	 * @param errmsg
	 *            错误信息
	 */
	void onLoginPassError(String uin, String errmsg);

	/**
	 * 刷新Sid成功
	 * 
	 * @param uin
	 *            帐号
	 */
	void onRefreshSidSucc(String uin);

	/**
	 * 发送切换token请求异常
	 * 
	 * @param uin
	 *            请求的uin
	 */
	void onSendChangeTokenException(String uin);

	/**
	 * 切换token回包内容错误
	 * 
	 * @param uin
	 *            请求的uin
	 */
	void onChangeTokenContentError(String uin);

	/**
	 * 登录返回超时
	 */
	void onLoginTimeout(String uin);

	/**
	 * 登录包发送错误
	 * 
	 * @param uin
	 *            登录uin
	 * @param retCode
	 *            错误码
	 * @param retMsg
	 *            错误信息
	 */
	void onSendLoginMsgError(String uin, int retCode, String retMsg);

	/**
	 * 登录返回需要验证码
	 * 
	 * @param uin
	 *            登录uin
	 * @param verifycode
	 *            验证码
	 * @param errmsg
	 *            错误消息
	 */
	void onLoginRecvVerifyCode(String uin, byte[] verifycode,
			String errmsg);
}
