/*
 * Hosts a checkout page in a WebView and hands the final outcome back to the calling activity as
 * the "returnValue" extra. onCreate starts two things at once: a background thread that posts the
 * order to the server, and the loading of a bundled HTML page whose script bridge is
 * WebAppInterface. Both report to the handler, and the page is filled with order data only after
 * both have finished, whichever comes first. The handler also reloads the page for wallet results,
 * and the overridden finish() sends the result and the collected log once.
 */
package com.zaltedex.express.smc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zaltedex.express.smc.http.JsonHttpClient;
import com.zaltedex.express.smc.http.SimpleHttpClient;
import com.zaltedex.express.smc.utils.ConfigUtil;
import com.zaltedex.express.smc.utils.Constants;
import com.zaltedex.express.smc.utils.LogUtil;
import com.zaltedex.express.smc.utils.Logger;
import com.zaltedex.express.smc.utils.MobileHelper;
import com.zaltedex.express.smc.utils.ResourceUtil;
import com.zaltedex.express.smc.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressSmcClientActivity extends Activity {
    
    private String TAG = "ExpressSmcClientActivity";
    private WebView webView;
    private RelativeLayout   splash_layout;
    /**
     * The two readiness flags are set only by the handler, on the UI thread; enterExpressSmc runs
     * when both are true, and neither is ever reset, so later page loads go straight to it.
     */
    private Boolean isLoadWebViewReady=false;
    private Boolean isReceiptOrderReady=false;
    private SharedPreferences sharedPreferences=null;
    
    /**
     * A StringBuffer is used because the order thread and the UI thread both append to it; its
     * contents are sent to the server from finish().
     */
    private StringBuffer logStrBuffer;
    private SimpleHttpClient httpClient=SimpleHttpClient.INSTANCE();
    private  Message exitMsg=null;
    /**
     * Wallet flags pick which JavaScript entry point enterExpressSmc calls, and each is cleared
     * once it has been used.
     */
    private  Boolean isGotoWalletResult=false;
    private  Boolean isGotoWalletBack=false;
    private  String walletResult="";
    private  String errCode="";
    private  String errMessage="";
    /**
     * Sent as the log "ticket"; it keeps this default until a SUCCESS order response replaces it
     * with the server's sessionToken.
     */
    private String sessionToken="ExpressSmcClientActivity";
    private MobileHelper mobileHelper;
    
    private ConfigUtil configUtil;
    
	/**
	 * Makes the result setup and log sync in finish() run once, even when finish() is called
	 * again, for example by the back key after an exit message.
	 */
	private Boolean isFirstFinish=true;
    /**
     * 加载
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must be called before setContentView, or Android throws when the
        // content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this,"layout_express_smc"));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LogUtil.d(TAG,"---------onCreae()----------");
        // 加载界面元素
        init();
        // 触发获取订单异步任务
        receiptOrder();
        //触发加载web界面
        loadWebView();
        
    }
    
    /**
     * @desc 初始化变量
     */
    private void init(){
    	LogUtil.d(TAG,"---------init()----start------");
    	logStrBuffer=new StringBuffer();
    	logStrBuffer.append("init() start. \n");
        webView = (WebView) findViewById(ResourceUtil.getId(this,"mainwebview"));
        splash_layout=(RelativeLayout)findViewById(ResourceUtil.getId(this,"splash_layout"));
        // The order response stored here under "result" is what enterExpressSmc later sends to the
        // page.
        sharedPreferences=this.getSharedPreferences("express_smc", Activity.MODE_PRIVATE);
        mobileHelper=MobileHelper.getInstance(this);
        Intent intent=getIntent();
		String stage=intent.getStringExtra("stage");
		Boolean isDebug=intent.getBooleanExtra("isDebug",false);
		LogUtil.initLog(isDebug);
		// Both the log level and the server URL depend on the "stage" and "isDebug" extras, which
		// default to null and false.
		configUtil=ConfigUtil.getInstance(this,stage,isDebug);
		SdpWebAppInterface.init(webView, this, "新快捷收银台");
		logStrBuffer.append("init() end. \n");
		LogUtil.d(TAG,"---------init()----end------");
    }
    
    /**
     * @desc 获取订单信息.
     */
    private void receiptOrder(){
    	logStrBuffer.append("receiptOrder(),enter \n");
		// The network call runs off the UI thread, and every outcome reaches the UI only as a
		// Message sent to the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				logStrBuffer.append("receiptOrder,start----->>>\n");
				String payUrl=configUtil.getSmcServerUrl()+"expressSmc.htm?page=mobile";
				logStrBuffer.append("receipt order payUrl=" + payUrl + " \n");
				LogUtil.d(TAG,"payUrl="+payUrl);
				Intent intent=getIntent();
				
				String orderInfo=intent.getStringExtra("orderInfo");
				LogUtil.d(TAG,"orderInfo="+orderInfo);
				// Stays "" when parsing orderInfo fails before the request, so the JSON error path
				// then exits with an empty message.
				Object result="";
				try {
					List<BasicNameValuePair> orderPara=getOrderParaList(orderInfo);
					logStrBuffer.append("orderPara="+orderPara+"\n");
					result=httpClient.sendPostStringForm(payUrl, orderPara);
					logStrBuffer.append("receipt order result. \n");
					LogUtil.d(TAG,"result="+result.toString());
					JSONObject jo=new JSONObject(result.toString());
					logStrBuffer.append("receipt order jo. \n");
					// The response is nested: "transInfo" is itself a JSON string, and
					// "returnCode" is read from it, compared without regard to case.
					String transInfo=jo.getString("transInfo");
					logStrBuffer.append("receipt order transInfo="+transInfo+" \n");
					LogUtil.d(TAG,"transInfo="+transInfo);
					JSONObject joTransInfo=new JSONObject(transInfo);
					logStrBuffer.append("receipt order joTransInfo. \n");
					String returnCode=joTransInfo.getString("returnCode");
					logStrBuffer.append("receipt order returnCode="+returnCode+" \n");
					LogUtil.d(TAG,"returnCode="+returnCode);
					if(returnCode.equalsIgnoreCase("SUCCESS")){//返回成功
						LogUtil.d(TAG,"receipt order SUCCESS,send message.");
						sessionToken=joTransInfo.getString("sessionToken");
						// commit() writes the response synchronously before the message is sent,
						// so enterExpressSmc can always read it back from preferences.
						Editor et=sharedPreferences.edit();
						et.putString("result", result.toString());
						et.commit();
						Message msg=new Message();
						msg.what=RECEIPT_ORDER_FINISH;
						msg.obj=result;
						handler.sendMessage(msg);
						logStrBuffer.append("receipt order SUCCESS,send message. \n");
					}else{
						LogUtil.d(TAG,"receipt order fail,send message.");
						Message msg=new Message();
						msg.what=EXIT_SMC_CLIENT;
						msg.obj=result;
						handler.sendMessage(msg);
						logStrBuffer.append("receipt order fail,send message. \n");
					}
					Log.d(TAG, "result="+result.toString());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=EXIT_SMC_CLIENT;
					msg.obj="创建订单失败，请重试。";
					handler.sendMessage(msg);
					logStrBuffer.append("ClientProtocol Exception. \n");
				} catch (IOException e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=EXIT_SMC_CLIENT;
					msg.obj="创建订单失败，请重试。";
					handler.sendMessage(msg);
					logStrBuffer.append("IO Exception. \n");
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg=new Message();
					msg.what=EXIT_SMC_CLIENT;
					msg.obj=result;
					handler.sendMessage(msg);
					logStrBuffer.append("JSON Exception. \n");
				}finally{
					logStrBuffer.append("<<<----------receiptOrder,end \n");
				}
			}
		}).start();
    	
    }
    
    /**
     * @desc 触发加载web界面
     */
    private void loadWebView(){
    	logStrBuffer.append("loadWebView(). \n");
		// Also runs again on reload and wallet-result messages, so each call sets up a new bridge
		// object, settings, page load and client.
		WebAppInterface webAppInterface=new WebAppInterface(this,handler,configUtil,logStrBuffer);
        webView.addJavascriptInterface(webAppInterface, "expressSmcApp");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webView.loadUrl("file:///android_asset/express_smc/index.html");
        webView.setWebViewClient  (new WebViewClient(){  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                // URLs that are neither bundled assets nor under the configured server URL return
                // true, so this WebView never loads them.
                if(!url.startsWith("file:///android_asset/")&&!url.startsWith(configUtil.getSmcServerUrl())){
                    return true;//收银台和网关以外的页面不在当前webview打开
                }
                view.loadUrl(url);//使用当前webview处理跳转  
                return false;
        }  
        });  
    }
    
	/**
	 * @desc 进入收银台页面.
	 */
	private void enterExpressSmc(){
		LogUtil.d(TAG,"enterExpressSmc()");
		// An empty default means no order was stored; that case closes the activity instead of
		// filling the page.
		String result=sharedPreferences.getString("result", "");
		if(StringUtils.hasText(result)){
			JSONObject jo;
			try {
				jo = new JSONObject(result);
				// For a wallet result, the stored response gets its top-level "returnCode" and
				// "message" replaced by the values the page passed in, then goes to
				// goToWalletResult.
				if(isGotoWalletResult){//返回钱包的支付结果
					jo.put("returnCode", errCode);
					jo.put("message", errMessage);
					// The JSONObject is joined into the script by its toString(), so the page gets
					// it as an object literal argument.
					webView.loadUrl("javascript:goToWalletResult("+jo+")");
					isGotoWalletResult=false;
					logStrBuffer.append("enterExpressSmc(),isGotoWalletResult. \n");
				}else if(isGotoWalletBack){
					webView.loadUrl("javascript:goBackToDefault("+jo+")");
					isGotoWalletBack=false;
					logStrBuffer.append("enterExpressSmc(),isGotoWalletBack. \n");
				}else{
					webView.loadUrl("javascript:getExpressSmcData("+jo+")");
					logStrBuffer.append("enterExpressSmc(). \n");
				}
				// The splash stays visible until the page has been given its data; a JSON error
				// here leaves the splash showing.
				hideSplash();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			logStrBuffer.append("enterExpressSmc(),no result,exit. \n");
			// exitMsg is set without a handler dispatch, so finish() returns this text and does
			// not use its default.
			exitMsg=new Message();
			exitMsg.obj="{\"msg\":\"读取订单信息失败\"}";
			finish();
		}
	}
    
    /**
     * @desc 退出Activity
     */
	@Override
	public void finish() {
		// When exitMsg was not set by an exit message or by enterExpressSmc, the caller receives
		// the generic abnormal-exit JSON.
		if(isFirstFinish){
			if(exitMsg==null){
				exitMsg=new Message();
				exitMsg.obj="{\"msg\":\"异常退出\"}";
			}
			LogUtil.d("test", "退出应用"+(String)exitMsg.obj);
			logStrBuffer.append("退出应用"+(String)exitMsg.obj);
			doSyncLog(logStrBuffer.toString());
			Intent intent=getIntent();
			intent.putExtra("returnValue",(String)exitMsg.obj);
			// The result goes back on the activity's own launch Intent, with returnValue added,
			// under Constants.EXPRESS_SMC_RESULT_CODE.
			setResult(Constants.EXPRESS_SMC_RESULT_CODE,intent);
			exitMsg=null;
		}
		isFirstFinish=false;
		super.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only with no history left does it close the
		// activity, then fall through to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&webView.canGoBack()){
			webView.goBack();
			return true;
		}
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * @desc 隐藏启动过渡界面，显示收银台界面.
     */
	private void hideSplash(){
		webView.setVisibility(View.VISIBLE);
		splash_layout.setVisibility(View.GONE);
	}
    
    /**
     * @desc 异步执行同步日志服务.
     * @param logStr 需要同步的日志内容.
     */
	private void doSyncLog(final String logStr)  {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The activity buffer is handed to Logger first, and then Logger's whole log
				// string is what gets uploaded.
				Logger.getLogger().writeWebConsoleLog(logStr);
				String log = Logger.getLogger().getLogStr();
				try {
					JSONObject params = new JSONObject();
					params.put("log", log);
					params.put("ticket", sessionToken);
					JsonHttpClient client = JsonHttpClient.INSTANCE_2();
					// Posts {"log", "ticket"} to log.htm; any failure, including a missing
					// "success" field, is only logged.
					JSONObject jsonResp = (JSONObject) client.sendJsonString(configUtil.getSmcServerUrl() + "log.htm", params.toString());
					
					LogUtil.d(TAG, "向服务器发送日志结果："+(jsonResp.getBoolean("success") ? "成功" : "失败"));
					
				} catch (Exception e) {
					LogUtil.e(TAG, e);
				}
			}
		}).start();
	}
    
	/**
	 * Turns the orderInfo JSON into form fields. For example {"amt":10} becomes amt=10 plus
	 * mobileInfo, which holds the device-info JSON as a string. getString turns each value into
	 * text, and null or invalid orderInfo throws JSONException.
	 */
	public List<BasicNameValuePair> getOrderParaList(String orderInfo) throws JSONException{
		List<BasicNameValuePair> orderList=new ArrayList<BasicNameValuePair>();
		JSONObject jo=new JSONObject(orderInfo);
		
		// 附带设备信息
		JSONObject mobileInfo = mobileHelper.getDeviceInfoJSON();
		jo.put("mobileInfo", mobileInfo.toString());
		
		Iterator<String> iterator=jo.keys();
		while(iterator.hasNext()){
			String key=iterator.next();
			BasicNameValuePair basicNameValuePair=new BasicNameValuePair(key, jo.getString(key));
			orderList.add(basicNameValuePair);
		}
		return orderList;
		
	}
	
	/**
	 * Joins the keys in iterator order as key=value pairs separated by "&". For example
	 * {"a":"1","b":"2"} gives "a=1&b=2", and an empty object gives "".
	 */
	public String getOrderPara(String orderInfo) throws JSONException{
		StringBuffer sb=new StringBuffer();
		JSONObject jo=new JSONObject(orderInfo);
		int i=0;
		Iterator<String> iterator=jo.keys();
		while(iterator.hasNext()){
			String key=iterator.next();
			// A pair gets no trailing "&" only when the counter reaches length()-1, the last key.
			if (i==jo.length()-1) {
				sb.append(key+"="+jo.getString(key));
			}
			else
			{ sb.append(key+"="+jo.getString(key)+"&");}
			i++;
		}
		
		return sb.toString();
	}
    
    /**
     * web界面加载完成
     */
    private static final int LOAD_WEBVIEW_FINISH = 1002;
    
    /**
	 * 获取订单完成
	 */
    private static final int RECEIPT_ORDER_FINISH = 1003;
    
    /**
     * 退出收银台
     */
    private static final int EXIT_SMC_CLIENT = 1001;
    
    /**
     * 记录日志
     */
    private static final int PUSH_LOG = 1004;
    
    /**
     * 刷新页面
     */
    private static final int RE_LOAD_WEB_VIEW = 1005;
    
    /**
     * 返回钱包支付结果
     */
    private static final int GOTO_WALLET_RESULT = 1006;
    
    /**
     * @desc handler
     */
    private Handler handler = new Handler() {
        // Each message code must equal the matching constant in WebAppInterface, which defines its
        // own copy.
        public void handleMessage(Message msg) {
            LogUtil.d(TAG,"msg.what="+msg.what);
			// Cleared on every message so that only an EXIT_SMC_CLIENT message, handled below, can
			// supply the exit text.
			exitMsg=null;
            switch (msg.what) {
            case RE_LOAD_WEB_VIEW:
            	logStrBuffer.append("handler,receive msg:RE_LOAD_WEB_VIEW. \n");
            	LogUtil.d(TAG,"RE_LOAD_WEB_VIEW");
            	// The reload sets the back flag, and the next LOAD_WEBVIEW_FINISH runs
            	// enterExpressSmc, which calls goBackToDefault.
            	isGotoWalletBack=true;
                loadWebView();
                break;
            case PUSH_LOG:
            	logStrBuffer.append(msg.obj.toString());
            	break;
            case LOAD_WEBVIEW_FINISH:
            	logStrBuffer.append("handler,receive msg:LOAD_WEBVIEW_FINISH. \n");
            	// Either this case or RECEIPT_ORDER_FINISH can arrive second; the check in each
            	// makes the one that completes the pair call enterExpressSmc.
            	isLoadWebViewReady=true;
            	LogUtil.d(TAG,"LOAD_WEBVIEW_FINISH,isLoadWebViewReady="+String.valueOf(isLoadWebViewReady)+",isReceiptOrderReady="+String.valueOf(isReceiptOrderReady));
            	if (isLoadWebViewReady&&isReceiptOrderReady) {
            		enterExpressSmc();
				}
                break;
            // 回调退出app
            case EXIT_SMC_CLIENT:
            	logStrBuffer.append("handler,receive msg:EXIT_SMC_CLIENT. \n");
            	// msg.obj must be a String, since finish() casts it into the returnValue.
            	exitMsg=msg;
            	String msgStr=msg.obj.toString();
            	LogUtil.d(TAG,"msgStr="+msgStr);
            	finish();
                break;
            case RECEIPT_ORDER_FINISH:
            	logStrBuffer.append("handler,receive msg:RECEIPT_ORDER_FINISH. \n");
            	isReceiptOrderReady=true;
            	LogUtil.d(TAG,"RECEIPT_ORDER_FINISH,isLoadWebViewReady="+String.valueOf(isLoadWebViewReady)+",isReceiptOrderReady="+String.valueOf(isReceiptOrderReady));
            	if (isLoadWebViewReady&&isReceiptOrderReady) {
            		enterExpressSmc();
				}
                break;
            case GOTO_WALLET_RESULT:
            	logStrBuffer.append("handler,receive msg:GOTO_WALLET_RESULT. \n");
            	LogUtil.d(TAG,"GOTO_WALLET_RESULT");
            	isGotoWalletResult=true;
                // The Bundle is built by WebAppInterface.gotoWalletResult; the values are kept
                // until the reloaded page reports it has finished loading.
                Bundle bundle=(Bundle)msg.obj;
                errCode=bundle.getString("errCode");
                errMessage=bundle.getString("errMessage");
                loadWebView();
                break;
            default:
                break;
            }
        }
    };
}
