/*
 * Creates a server-side order for a web payment, loads the returned page in a WebView, and closes
 * with a payment result when the page flow, the user or the lifecycle ends it. onCreate copies the
 * order fields from the intent, generates a local order id, sets up the WebView client and calls
 * submitOrder. submitOrder's background task calls ApiClient.createOrder and loads resultCode.data
 * on success. The client watches page URLs: matching paths finish the ChargeActivity instance,
 * report success through ChargeActivity.paymentListener and close this screen, while non-http
 * links are handed to other apps. The back and close controls report the same non-exact success.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.LoadingDialog;
import com.valnonor.sdk.util.LocalStore;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.Random;

public class JZWebPayActivity extends Activity implements View.OnClickListener {

    public WebView webView;
    public TextView backView, titleView;
    public ImageView cancelView;
    public double price, discount, costPrice;
    public String username, roleId, serverId, productDesc, sbParam, attach, callbackUrl, orderId, loginName, payType, couponId;
    public int channelId;
    /**
     * Sent on every success path; onCreate fills it with costPrice and a message saying it is not
     * an exact callback.
     */
    public PaymentCallbackInfo payInfo = new PaymentCallbackInfo();

    /**
     * Counts onResume calls: the first follows onCreate, so reaching the second means the user
     * came back from another activity.
     */
    public int resumeCount = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplication(), "layout", "valnonor_sdk_float_web"));

        Intent intent = getIntent();
        // Missing numeric extras default to 1 and a missing "id" to -1; these values go straight
        // into createOrder.
        price = intent.getDoubleExtra("price",1);
        discount = intent.getDoubleExtra("discount",1);
        costPrice = intent.getDoubleExtra("cost_price",1);
        username = intent.getStringExtra("username");
        // loginName and username both come from the same "username" extra.
        loginName = intent.getStringExtra("username");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        sbParam = intent.getStringExtra("sb");
        attach = intent.getStringExtra("attach");
        couponId = intent.getStringExtra("cid");
        // Generated locally before the order exists, so this is the id sent to the server in
        // createOrder.
        orderId = generateOrderId();
        payType = intent.getStringExtra("type");
        channelId = intent.getIntExtra("id",-1);


        payInfo.msg = "这不是准确回调";

        payInfo.money = costPrice;

        webView = (WebView) findViewById(MResource.getIdByName(
                getApplication(), "id", "wv_content"));

        backView = (TextView) findViewById(MResource.getIdByName(
                getApplication(), "id", "tv_back"));
        cancelView = (ImageView) findViewById(MResource.getIdByName(
                getApplication(), "id", "iv_cancel"));
        titleView = (TextView) findViewById(MResource.getIdByName(
                getApplication(), "id", "tv_charge_title"));

        titleView.setText("充值");

        // JavaScript and DOM storage are turned on for the payment page, and the app cache is
        // turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.msg("webViewfinish地址"+webView.getUrl());
                Logger.msg(String.valueOf(webView.getUrl() != null && webView.getUrl().contains("queryordertz.asp")));
                // Skipped when onPageStarted has already reported this page and closed.
                if (webView.getUrl() != null && webView.getUrl().contains("queryordertz.asp") && !isFinishing()) {
                    Logger.msg(String.valueOf(webView.getUrl().contains("queryordertz.asp")));
                    Intent data = new Intent(JZWebPayActivity.this, ChargeActivity.class);
                    // This path sets 300 where onPageStarted sets 200 for the same URL;
                    // ChargeActivity treats both as success.
                    setResult(300, data);
                    // Dereferences the static ChargeActivity instance; finishing it first means
                    // the charge screen closes together with this one.
                    ChargeActivity.instance.finish();
                    ChargeActivity.paymentListener.paymentSuccess(payInfo);
                    finish();
                }

                try {
                    // Runs on every page finish, matching or not; the try keeps a failing dismiss
                    // from breaking the callback.
                    LoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    Logger.msg("webView地址"+webView.getUrl());
                    // Reads webView.getUrl instead of the url parameter; a null address throws a
                    // NullPointerException that the catch below swallows.
                    if (webView.getUrl().contains("h5/cashierPay.htm")|| webView.getUrl().contains("queryordertz.asp")) {
                        Intent data = new Intent(JZWebPayActivity.this, ChargeActivity.class);
                        setResult(200, data);
                        ChargeActivity.instance.finish();
                        ChargeActivity.paymentListener.paymentSuccess(payInfo);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // the default implementation cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                super.onUnhandledKeyEvent(view, event);

            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

                return super.shouldOverrideKeyEvent(view, event);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // non-http schemes (payment apps) are handed to the system
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent1);
                    } catch (Exception exp) {
                        // Shown when no installed app can open the link; the link is still
                        // reported as handled, so the WebView does not load it.
                        Toast.makeText(JZWebPayActivity.this, "未找到可以完成支付的应用", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }

        });
        // The order is requested only after the client is installed, so the page it loads is
        // already watched.
        submitOrder();

        backView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }

    /**
     * Timestamp in milliseconds followed by four digits: nextInt(9999) gives 0 to 9998, % 9000
     * maps that to 0 to 8999, and + 1000 gives 1000 to 9999. For example, timestamp 123 with 9500
     * becomes 500, then 1500, giving "1231500".
     */
    public final String generateOrderId() {
        long timestamp = System.currentTimeMillis();
        int randomNumber = new Random().nextInt(9999);
        randomNumber = randomNumber % 9000 + 1000;
        return timestamp + "" + randomNumber;
    }

    public final void submitOrder() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            public ResultCode doInBackground(Void... params) {
                try {
                    Logger.msg(payType);
                    // Sends the LocalStore "imei" value, falling back to deviceMsg.imeil when that
                    // stored string is empty.
                    return ApiClient.getInstance(JZWebPayActivity.this).createOrder(channelId, sbParam, payType,price, username, ValnonorSDKAppService.userInfo.trumpetusername,
                            roleId, serverId, discount, costPrice, ValnonorSDKAppService.gameId, orderId, LocalStore.getInstance(JZWebPayActivity.this).getString("imei").equals("")? ValnonorSDKAppService.deviceMsg.imeil:LocalStore.getInstance(JZWebPayActivity.this).getString("imei"), ValnonorSDKAppService.token, ValnonorSDKAppService.channel,
                            loginName, productDesc, callbackUrl, attach,couponId);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // The task holds the activity, so a reply that arrives after destroy is dropped
                // instead of loading into a destroyed WebView.
                if (isDestroyed()) {
                    return; // closed before the order came back
                }
                // Only code 1 loads resultCode.data as the page URL. Otherwise the server message,
                // or a fixed text for null, is shown and the screen stays open.
                if (resultCode != null && resultCode.code == 1) {
                    Logger.msg("本地服务器返回数据：：：：："+resultCode.msg);
                    webView.loadUrl(resultCode.data);

                } else {
                    String msg = (resultCode == null) ? "本地服务器错误,生成预支付订单失败" : resultCode.msg;
                    Toast.makeText(JZWebPayActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // The back text and the close icon act the same: result 300 plus the non-exact success
        // callback.
        if (v.getId() == backView.getId()) {
            setResult(300);
            ChargeActivity.paymentListener.paymentSuccess(payInfo);
            finish();
        }
        if (v.getId() == cancelView.getId()) {
            setResult(300);
            ChargeActivity.paymentListener.paymentSuccess(payInfo);
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only when none is left does it report success and
        // close.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(300);
            ChargeActivity.paymentListener.paymentSuccess(payInfo);
            finish();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The second resume closes the screen with result 300 but, unlike the other exits, does
        // not call the listener.
        if (resumeCount == 1) {
            setResult(300);
            finish();
        }
        resumeCount++;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity is being destroyed.
        webView.destroy();
        setResult(300);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sets result 300 before the default back handling finishes the activity; this path does
        // not call the listener.
        setResult(300);
        super.onBackPressed();
        finish();
    }
}
