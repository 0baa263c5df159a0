/*
 * Keeps the SDK's cloud-control switch values in two places. putString writes each value to a
 * settings database under a fixed prefix and mirrors it in an in-memory map. getString reads the
 * database, while getMString reads the map. init must run first with a non-null context: it opens
 * the shared preferences, creates the database model and reloads the map for a fixed set of switch
 * keys. PullCloudMsgController compares against the static ticket to skip data already applied,
 * and it reads the registered listeners, keyed by switch name, to announce changes.
 */
package com.tencent.msdk.cloudmsg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.msdk.a.a;
import com.tencent.msdk.a.e;
import com.tencent.msdk.db.SettingDBModel;
import com.tencent.msdk.tools.Logger;

import java.util.HashMap;
import java.util.Map;

public class CloudMsgManager {

    public static final String TAG = "CloudMsgManager";
    // 单例
    private static volatile CloudMsgManager instance = null;

    /**
     * Opened in init and used only by clearCloudMsg, which both clears it and locks on it.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Null until init runs, and getString and putString dereference it, so both need init to have
     * run with a non-null context.
     */
    private SettingDBModel mSettingDBModel;

    /**
     * Prepended to every key in getString and putString, so stat_open_switch is stored as
     * MSDKCloudConfig.cfg.stat_open_switch.
     */
    private static String SETTING_PREFIX = "MSDKCloudConfig.cfg.";

    private String CloudMsgName = "CLOUD_SWITCH";// 云控SP名字

    // 对外通知每个模块云控的回调
    public final HashMap<String, CloudMsgChangeListener> mListeners = new HashMap<String, CloudMsgChangeListener>();// 回调注册，每个模块自己监听自己所需的云控key

    private String SKEY_TICKET = "ticket";

    /**
     * Static and starting empty, so until setTicket runs, no non-empty server ticket can match it.
     */
    private static String mTicket = "";// 用于向后台确认是否是最新的云控数据

    private boolean isCloudMsgComplete = false;// 清除云控数据后置为false

    private e test;
    
    /**
     * Every read and write of this map happens inside a block synchronized on the map itself.
     */
    private Map<String, String> mHashMap = new HashMap<String, String>();

    private CloudMsgManager() {
    }


    /**
     * The volatile field lets the unlocked first check see a fully built instance. The second
     * check inside the lock stops two threads that both saw null from each creating one.
     */
    public static CloudMsgManager getInstance() {
        if (instance == null) {
            synchronized (CloudMsgManager.class) {
                if (instance == null) {
                    instance = new CloudMsgManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        if (context == null) {// 上下文对象为空则不初始化
            return;
        }
        test=new e(a.c(""));
        mSharedPreferences = context.getSharedPreferences(CloudMsgName, Context.MODE_PRIVATE);// 初始化SP
        mSettingDBModel = new SettingDBModel();// 初始化CloudMsg db
        // This must follow the database model's creation, because the reload calls getString,
        // which reads mSettingDBModel.
        upDateHashMap();
        Logger.d(TAG, "CloudMsgManager init success");
    }

    

    /**
     * A key that is present returns its mapped value even when that value is empty; defaultValue
     * covers only absent keys. Every key loaded by init is present, so the getters below get the
     * stored text rather than their default for those keys.
     */
    public String getMString(String key, String defaultValue){
    	synchronized (mHashMap) {
    		String result = defaultValue;
    		if (mHashMap != null && mHashMap.containsKey(key)) {
				result = mHashMap.get(key);
			} 
    		return result;
		}
    }
    
    /**
     * Touches only memory; putString calls this right after saving to the database so the two stay
     * in step.
     */
    public void upDateHashMap(String key,String value){
    	synchronized (mHashMap) {
    		if (mHashMap != null) {
				mHashMap.put(key, value);
			}
		}
    }
    
    /**
     * Rebuilds the map from the database by clearing it and then storing getString for each listed
     * key with an empty default. Keys not in this list, such as notice_switch, enter the map only
     * through putString.
     */
    private void upDateHashMap(){
    	synchronized (mHashMap) {
    		if(mHashMap != null){
    			if (!mHashMap.isEmpty()) {
					mHashMap.clear();
				}
                mHashMap.put(CloudSwitch.CS_STAT, getString(CloudSwitch.CS_STAT, ""));
                mHashMap.put(CloudSwitch.CS_MTA, getString(CloudSwitch.CS_MTA, ""));
                mHashMap.put(CloudSwitch.CS_BUGLY, getString(CloudSwitch.CS_BUGLY, ""));
                mHashMap.put(CloudSwitch.CS_XG, getString(CloudSwitch.CS_XG, ""));
                mHashMap.put(CloudSwitch.CS_EVENT_REPORT_SWITCH, getString(CloudSwitch.CS_EVENT_REPORT_SWITCH, ""));
                mHashMap.put(CloudSwitch.CS_REPORT_IP_SWITCH, getString(CloudSwitch.CS_REPORT_IP_SWITCH, ""));
                mHashMap.put(CloudSwitch.CS_CPP_MSDK_VERSION, getString(CloudSwitch.CS_CPP_MSDK_VERSION, ""));
                mHashMap.put(CloudSwitch.CS_HTTPDNS_SWITCH, getString(CloudSwitch.CS_HTTPDNS_SWITCH, ""));
                mHashMap.put(CloudSwitch.CS_CPP_MSDK_VERSION, getString(CloudSwitch.CS_CPP_MSDK_VERSION, ""));
                mHashMap.put(CloudSwitch.CS_NEED_AUTO_TEST, getString(CloudSwitch.CS_NEED_AUTO_TEST, ""));
                mHashMap.put(CloudSwitch.CS_AUTO_TEST_APKURL, getString(CloudSwitch.CS_AUTO_TEST_APKURL, ""));
			}
		}
    }

	/**
     * 获取云控数据，从数据库读取
     *
     * @param key          云控配置的key
     * @param defaultValue 默认值
     * @return
     */
    public String getString(String key, String defaultValue) {
        // isCloudMsgComplete returns true, so this always returns the database value and
        // defaultValue is not used.
        String value = defaultValue;
        if (isCloudMsgComplete()) {// 云控是否完整
                value = mSettingDBModel.get(SETTING_PREFIX + key);//从db里面获取对应key值
                Logger.d(TAG, "CloudMsgManager get == " + key + ":" + value);
        }
        return value;
    }

    /**
     * 保存云控数据
     *
     * @param key   云控配置的key
     * @param value 云控的值
     */
    public void putString(String key, String value) {
        // Empty or null keys are ignored, but an empty value is saved; the puller relies on this
        // to clear a switch.
        if (!TextUtils.isEmpty(key)) {
            Logger.d(TAG, "CloudMsgManager put == " + key + ":" + value);
            mSettingDBModel.save(SETTING_PREFIX + key, value);// 保存于数据库
            upDateHashMap(key, value);//更新内存
        }
    }

    /**
     * 清除云控数据
     */
    @SuppressLint("NewApi")
    public void clearCloudMsg() {
        // Only the shared preferences file is emptied; the database rows and the in-memory map
        // keep their values.
        if (isCloudMsgComplete()) {
            if (mSharedPreferences != null) {
                synchronized (mSharedPreferences) {
                    mSharedPreferences.edit().clear().commit();// 直接清除SP里存的数据
                    isCloudMsgComplete = false;// 设置云控数据非完整
                    Logger.d(TAG, "cloud msg is clear");
                }
            }
        } else {
            Logger.d(TAG, "cloud msg is empty");
        }
    }

    /**
     * Accepts only the exact text true or false after trimming, so True or 1 throws. A null
     * argument fails at trim.
     */
    public boolean toBoolean(String booleanStr) throws Exception {
        boolean result = false;
        if ("true".equals(booleanStr.trim())) {
            result = true;
        } else if ("false".equals(booleanStr.trim())) {
            result = false;
        } else {
            throw new Exception("to boolean failed");
        }
        return result;
    }

    /**
     * Example: toLong("12", 5) returns 12, while toLong("abc", 5) and toLong(null, 5) both hit
     * NumberFormatException and return 5.
     */
    public long toLong(String longstr, long dufault) {
        long result = dufault;
        try {
            result = Long.valueOf(longstr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取云控ticket，确认云控数据是否是最新的
     *
     * @return
     */
    public String getTicket() {
        if (mSharedPreferences != null) {
        }
        // Returns the static ticket, which stays empty until setTicket is called.
        return mTicket;// 与后台交互的ticket
    }

    /**
     * 设置云控ticket信息
     *
     * @param ticket 后台下发的ticket标识
     */
    public void setTicket(String ticket) {
        mTicket = ticket;
    }

    /**
     * 判断云控是否完整，始终视为完整
     * @return
     */
    public boolean isCloudMsgComplete() {
        return true;
    }

    /**
     * 调用方通过实现接口，再通过setCloudMsgChangeListener传递进来，来获取自己所需的云控key，并且可以随时更新key
     * 回调函数
     *
     */
    public interface CloudMsgChangeListener {
        /**
         * 回调函数
         *
         * @param key:云控键值 
         * @param value:云控值，有string、boolean或者long
         */
        public void onCloudMsgChange(String key, Object value);
    }

    /**
     * 提供给调用方来传递他们所需的云控key值的函数
     *
     * @param key                    云控键值
     * @param cloudMsgChangeListener 云控改变函数
     */
    public void setCloudMsgChangeListener(String key, CloudMsgChangeListener cloudMsgChangeListener) {
        // One listener per key: registering again for the same key replaces the earlier listener.
        if (mListeners != null) {
            mListeners.put(key, cloudMsgChangeListener);// 标记key并以回调的方式
        }
    }

    /**
     * 获取对应的接口
     * @return
     */
    public String getCloudStat() {
        // Like most getters here, this reads the in-memory map, which reflects init's load plus
        // later putString calls.
        return getMString(CloudSwitch.CS_STAT, "");
    }

    public String getCloudMta() {
        return getMString(CloudSwitch.CS_MTA, "");
    }

    public String getCloudBugly() {
        return getMString(CloudSwitch.CS_BUGLY, "");
    }

    
	public String getCloudPush() {
        return getMString(CloudSwitch.CS_XG, "");
	}
	
	/**
     * 获取Cpp版本信息
     *
     * @return
     */
    public String getCppMsdkVersion() {
        return getMString(CloudSwitch.CS_CPP_MSDK_VERSION, "");
    }
    
    /**
     * 是否走自动化使用
     * @return
     */
    public String getNeedAutoTest() {
    	return getMString(CloudSwitch.CS_NEED_AUTO_TEST, "");
    }
    
    /**
     * 自动化测试包url
     * @return
     */
    public String getAutoTestApkURL() {
    	return getMString(CloudSwitch.CS_AUTO_TEST_APKURL, "");
    }

    public String getEventReport(){
        // Unlike most getters, this and reportIP read the database through getString instead of
        // the map.
        return getString(CloudSwitch.CS_EVENT_REPORT_SWITCH, "");
    }
    
    public String reportIP() {
        return getString(CloudSwitch.CS_REPORT_IP_SWITCH, "");
    }
    
    
    /**
     * 是否使用httpdns
     * @return
     */
    public String needHttpDns() {
		return getMString(CloudSwitch.CS_HTTPDNS_SWITCH, "");
	}
}
