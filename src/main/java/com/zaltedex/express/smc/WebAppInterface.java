/*
 * Bridges the page's JavaScript, registered as "expressSmcApp", to the activity. It answers
 * configuration queries directly and turns page events into Messages on the activity's handler.
 * JavaScript interface methods run on a WebView worker thread, so state and UI changes go through
 * the handler to reach the activity's UI thread.
 */
package com.zaltedex.express.smc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.zaltedex.express.smc.utils.ConfigUtil;
import com.zaltedex.express.smc.utils.LogUtil;

public class WebAppInterface {
     private Handler handler;
     private ConfigUtil configUtil;
     
     /**
      * The Context and log buffer are accepted but not stored; only the handler and config are
      * kept.
      */
     public WebAppInterface(Context c,Handler handler,ConfigUtil configUtil,StringBuffer logStrBuffer) {  
         this.handler=handler;  
         this.configUtil=configUtil;
     }  
     
     @JavascriptInterface
     public String getBaseUrl() {
    	 return configUtil.getSmcServerUrl();
     }
     
     @JavascriptInterface
     public boolean isTestMode() {
    	 return configUtil.isDebug();
     }
     
     @JavascriptInterface
     public void testlog(String message) {
    	 LogUtil.d("ExpressSmcClientActivity", message);
     }
    
     /**
      * @desc web视图加载完毕.
      */
    @JavascriptInterface
    public void loadWebViewFinish() {
           // Tells the activity the page is ready; it is one half of the two-flag wait in the
           // handler.
           Message msg=new Message();
           msg.what=LOAD_WEBVIEW_FINISH;
           handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void receiptOrderFinish() {
    }
    
    @JavascriptInterface
    public void exitSmcClient() {
    }
    
    /**
     * The page's result string becomes the returnValue that the activity hands back to its caller.
     */
    @JavascriptInterface
    public void close(String result) {
        Message msg = new Message();
        msg.what = EXIT_SMC_CLIENT;
        msg.obj = result;
        handler.sendMessage(msg);
    }
    
    /**
     * The codes are packed into a Bundle, and the activity keeps them and reloads the page before
     * showing them.
     */
    @JavascriptInterface
    public void gotoWalletResult(String errCode,String errMessage) {
    	LogUtil.d("ExpressSmcClientActivity", "--->>> errCode = " + errCode + ",errMessage = "  + errMessage);
    	 Message msg=new Message();
    	 msg.what=GOTO_WALLET_RESULT;
    	 Bundle bundle=new Bundle();
    	 bundle.putString("errCode", errCode);
    	 bundle.putString("errMessage", errMessage);
    	 msg.obj = bundle;
    	 handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void reLoadWebView() {
    	LogUtil.d("ExpressSmcClientActivity", "reLoadWebView()");
        Message msg=new Message();
        msg.what=RE_LOAD_WEB_VIEW;
        handler.sendMessage(msg);
    }
    
    /**
     * The text is appended unchanged to the activity's log buffer, so the page must supply its own
     * newlines.
     */
    @JavascriptInterface
    public void pushLog(String logMsg){
    	 Message message=new Message();
		 message.what=PUSH_LOG;
		 message.obj=logMsg;
		 handler.sendMessage(message);
    }
    
    
    /**
     * These values must match the activity's handler constants, or its switch ignores the
     * messages.
     */
    private static final int LOAD_WEBVIEW_FINISH=1002;
    private static final int EXIT_SMC_CLIENT = 1001;
    private static final int RE_LOAD_WEB_VIEW=1005;
    private static final int GOTO_WALLET_RESULT=1006;
    private static final int PUSH_LOG=1004;
}
