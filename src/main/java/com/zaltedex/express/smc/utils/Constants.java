/*
 * Shared request and result codes, intent extra keys, preference file names and preference keys
 * for the SDK. Some int codes repeat: 1001 is both the auth request code and the exit code, and
 * 1002 is both the result code and the webview-finish code. A handler must tell them apart by
 * where they arrive, not by value alone.
 */
package com.zaltedex.express.smc.utils;

/**
 * 常量配置表
 */
public final class Constants {
	/**
	 * SDK：页面获取授权码到返回结果页的请求码
	 */
    public static final int EXPRESS_SMC_REQUEST_CODE = 1001;
    
    /**
	 * SDK：页面获取授权码到返回结果页的结果码 
	 */
    public static final int EXPRESS_SMC_RESULT_CODE = 1002;
    
    /**
	 * SDK：页面获取授权码到返回结果页附带的返回值字段（该返回值为json）
	 */
    public static final String EXPRESS_SMC_RETURN_VALUE = "returnValue";
    
    /**
	 * SDK：退出支付客户端的请求码
	 */
    public static final int EXIT_SMC_CLIENT = 1001;

    /**
     * SDK：退出WebView的请求码
     */
    public static final int LOAD_WEBVIEW_FINISH = 1002;

    /**
     * SDK：跳转到钱包并退出SDK；
     */
    public static final int GOTO_WALLET_RESULT = 1006;

    /**
     * SDK：交易回执页完成
     */
    public static final int RECEIPT_ORDER_FINISH = 1003;
    
    /**
	 * SDK：交易回执页结果值字段（该字段为跳转详情页面时的一个参数）
	 */
    public static final String RECEIPT_RESULT = "result";
    
    /**
	 * SDK：交易回执页URL
     * expressSmc.htm?page=mobile 为android配置的参数
	 */
    public static final String RECEIPT_URL = "expressSmc.htm?page=mobile";

    /**
     * SDK: 日志内容
     */
    public static final int PUSH_LOG = 1004;

    /**
     * 重新加载webview
     */
    public static final int RE_LOAD_WEB_VIEW = 1005;
	/**
	 * SDK：HTML入口地址
	 */
    public static final String START_URL = "file:///android_asset/express_smc/index.html";
    /**
	 * SDK：请求报文版本号
	 */
    public static final String VERSION = "V1.0.4";

    /**
	 * SDK：请求来源
	 */
    public static final String ACQUIRE_FROM = "Android_SDK_" + VERSION;

    /**
	 * SDK：终端号
	 */
    public static final String TERMINAL_TYPE = "ExpressSMC_Android";

    /**
     * 盛付通Demo:授权码失效返回码
     */
    public static final String AUTH_RETURN_CODE_INVALIDTICKET = "10003";
    /**
     * Kept as a string like the invalid-ticket code above, so a return code must be compared with
     * string equality.
     */
    public static final String AUTH_RETURN_CODE_REAUTH = "10004";

	//demo私有数据保存的sharedPreference的属性文件名称
	public final static String SHARED_PREFERENCE_NAME = "express_smc";
    //日志文件保存的Preference文件名称
	public final static String PREF_NAME_LOG = "smc_log";
    //吊起钱包时验证的因子保存文件名称
    public static final String PREF_NAME_DEVICE_INFO = "smc_device_info";
    //版本验证在前端做保存需要的webview保存文件名称
    public static final String PREF_NAME_HYBRID = "smc_hybrid";

	//调用隐私硬件信息保存时的键值
    public static final String KEY_PREF_PHONENO1 = "phoneNo1";
    /**
     * Literal keys in a preferences file. Renaming one leaves any value saved under the old name
     * unreachable.
     */
    public static final String KEY_PREF_PHONENO2 = "phoneNo2";
    public static final String KEY_PREF_IMSI1 = "imsi1";
    public static final String KEY_PREF_IMSI2 = "imsi2";
    public static final String KEY_PREF_IMEI = "imei";
    /**
     * The ticket, its version and the public key are stored under the same key set as the device
     * details.
     */
    public static final String KEY_PREF_TICKET = "ticket";
    public static final String KEY_PREF_PUBKEY = "pubKey";
    public static final String KEY_PREF_TICKETVERSION = "ticketVersion";
    public static final String KEY_PREF_WIFIMAC = "wifiMac";
    public static final String KEY_PREF_RESOLUTION = "resolution";
}
