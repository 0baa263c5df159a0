/*
 * Defines the string keys for cloud-control switches. The keys that parserCloudMsg reads match
 * field names in the server's cfg body, and CloudMsgManager stores the values under these keys
 * with its prefix. Some keys here are neither read by parserCloudMsg nor loaded by
 * CloudMsgManager.init.
 */
package com.tencent.msdk.cloudmsg;

public class CloudSwitch {

    public static final String CS_STAT = "stat_open_switch";

    public static final String CS_MTA = "mta_open_switch";

    public static final String CS_BUGLY = "bugly_open_switch";

    public static final String CS_XG = "xg_open_switch";

    // 事件上报开关
    public static final String CS_EVENT_REPORT_SWITCH = "event_report_switch";

    // IP上报开关
    public static final String CS_REPORT_IP_SWITCH = "report_ip_switch";

    // Cpp版本信息
    public static final String CS_CPP_MSDK_VERSION = "cpp_msdk_version";

    //是否需要kill webview进程开关
    public static final String CS_KILL_WEBVIEW_PROCESS = "kill_webview_process";

    // httpdns开关
    public static final String CS_HTTPDNS_SWITCH = "httpdns_switch";

    // 自动化测试
    public static final String CS_NEED_AUTO_TEST = "need_auto_test";

    // 自动化包地址
    public static final String CS_AUTO_TEST_APKURL = "auto_test_apkurl";

    // 公告开关
    public static final String CS_NOTICE = "notice_switch";

    /**
     * Neither parserCloudMsg nor CloudMsgManager.init reads this key, so a value for it reaches
     * storage only through a direct putString.
     */
    public static final String CS_MSDK_URL = "msdk_url";

    // 游戏重启周期
    public static final String CS_RESTART_INTERVAL = "restart_interval";

    public static final String CS_YYB_UPDATE = "yyb_update_switch";

    // 灰度测试开关
    public static final String CS_GRAY_TEST = "gray_test_switch";

    // beta开关
    public static final String CS_BETA = "beta_switch";
    
    // 微信token刷新开关
    public static final String CS_WXTOKEN_REFRESH = "wxtoken_refresh";
    /**
     * Like notice_switch and restart_interval, this key is not loaded into the manager's map at
     * init.
     */
    public static final String CS_REAL_NAME_AUTH = "real_name_auth_switch";//实名认证
}
