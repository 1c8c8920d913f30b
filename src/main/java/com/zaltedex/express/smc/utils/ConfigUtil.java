/*
 * Process-wide configuration singleton. It picks the server base address for the chosen Stage and
 * keeps a debug flag and an auth retry counter.
 */
package com.zaltedex.express.smc.utils;

import android.content.Context;

import com.zaltedex.express.smc.enums.Stage;

import java.util.HashMap;
import java.util.Map;

/**
 * 本配置类必须先于其它类的getInstance()方法被调用过
 * 一般在Application中要getInstance()
 */
public class ConfigUtil {
	private static Stage targetStage = Stage.PROD;	//发布需要修改stage为服务器环境
	private static ConfigUtil config;
	private static Map<Stage, String> REMOTE_URL_RECEIVE_ORDER_MAP = new HashMap<Stage, String>();
	private boolean isDebug; 			//是否Debug模式

	private String smcServerUrl;

	/**
	 * Starts at 0 and changes only through setAuthRetryCount.
	 */
	private int authRetryCount = 0;

	static {
		//测试地址
		REMOTE_URL_RECEIVE_ORDER_MAP.put(Stage.TEST, "http://smctest.zaltedex.com/html5-gateway-general/");
		//正式地址
		REMOTE_URL_RECEIVE_ORDER_MAP.put(Stage.PROD, "https://api.zaltedex.com/html5-gateway/");
        //预上线地址
        REMOTE_URL_RECEIVE_ORDER_MAP.put(Stage.PREPROD, "https://premas.zaltedex.com/html5-gateway/");
	}

	/**
	 * The stage string must be an exact constant name such as "TEST". Any other string, including
	 * "test", throws IllegalArgumentException, and null throws NullPointerException. context is
	 * not used.
	 */
	protected ConfigUtil(Context context,String stage,boolean debug) {
		targetStage = Stage.valueOf(stage);
		smcServerUrl = REMOTE_URL_RECEIVE_ORDER_MAP.get(targetStage);
		isDebug = debug;
	}

	/**
	 * Only the first call's arguments count; later calls return the same instance and ignore their
	 * stage and debug values.
	 */
	public static synchronized ConfigUtil getInstance(Context context, String targetStage, boolean debug) {
		if(config == null) {
			config = new ConfigUtil(context, targetStage, debug);
		}
		return config;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public String getSmcServerUrl(){
		return smcServerUrl;
	}

	public int getAuthRetryCount() {
		return authRetryCount;
	}

	public void setAuthRetryCount(int authRetryCount) {
		this.authRetryCount = authRetryCount;
	}
}
