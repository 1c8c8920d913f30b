/*
 * Hosts a payment web page in a WebView and reports the outcome to the calling activity through
 * result codes: 300 on back, close or failure, and 200 when a page starts loading a URL containing
 * one of two markers. onCreate finds its views by resource name, configures the WebView, and loads
 * the URL from the "data" extra, sending the "refer" extra as the Referer header. Links that are
 * not http or https are handed to the system as view intents so another app can take over. A
 * resume counter then closes the screen with 300 when the user comes back.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.LoadingDialog;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.HashMap;
import java.util.Map;

public class WXH5PayActivity extends Activity implements View.OnClickListener {
    public WebView webView;
    public TextView backButton;
    public TextView titleView;
    /**
     * Counts onResume calls; the first resume is the initial launch, so a value of 1 on entry
     * means the user has come back from another app.
     */
    public int resumeCount = 0;

    public boolean enabled = true;

    @Override
    public void onBackPressed() {
        // setResult must come before finish so that the caller's onActivityResult receives the
        // code.
        setResult(300);   //回调支付失败
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back label is registered with this listener, at the end of onCreate.
        if (v.getId() == backButton.getId()) {
            setResult(300);   //回调支付失败
            finish();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime through MResource, so these names
        // must match the host app's resources.
        setContentView(MResource.getIdByName(getApplication(), "layout", "valnonor_sdk_float_web"));
        webView = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "wv_content"));
        backButton = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_back"));
        titleView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "tv_charge_title"));
        titleView.setText("充值");

        // JavaScript and DOM storage let the page's scripts run and keep state; app cache is off
        // so pages are not served from that cache.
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
            // Reaching the order-query page means the flow ended inside the WebView, so the screen
            // closes with 300; the ChargeActivity intent only carries the result back.
            if (webView.getUrl() != null && webView.getUrl().contains("queryordertz.asp")) {
                Logger.msg(String.valueOf(webView.getUrl().contains("queryordertz.asp")));
                Intent mIntent1 = new Intent(WXH5PayActivity.this, ChargeActivity.class);
                setResult(300, mIntent1);  //回调支付失败
                finish();
            }


                // Dismisses a loading dialog that may have been shown elsewhere; any exception is
                // caught so that finishing a page cannot crash the activity.
                try {
                    LoadingDialog.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    Logger.msg("webView地址"+webView.getUrl());
                    // Checks the WebView's current URL rather than the url argument; if that URL
                    // is null the call throws, the catch swallows it, and loading continues.
                    if (webView.getUrl().contains("h5/cashierPay.htm") || webView.getUrl().contains("queryordertz.asp")) {
                        Intent mIntent1 = new Intent(WXH5PayActivity.this, ChargeActivity.class);
                        setResult(200, mIntent1);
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
                // 证书错误时取消加载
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
                //对于不是以"http:"或"https:"开头的URL，需要进行相应的处理。
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    // Hands custom schemes to whatever app claims them; clearing the component and
                    // selector leaves resolution to the intent's data and the browsable category.
                    // The screen stays open until onResume sees the user return.
                    try {
                        Log.e("aaa",url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);

                    } catch (Exception e) {

                        // startActivity throws when no app can handle the scheme, so the user is
                        // asked to install the app and the screen closes with 300.
                        Toast.makeText(WXH5PayActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                        setResult(300);   //回调支付失败
                        finish();
                    }
                    // Returning true stops the WebView from loading the scheme itself; http and
                    // https URLs return false and load normally.
                    return true;
                }
                return false;
            }

        });

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // Both extras come from the launching intent; the Referer header is attached to this
        // initial load.
        extraHeaders.put("Referer", getIntent().getStringExtra("refer"));
        webView.loadUrl(getIntent().getStringExtra("data"), extraHeaders);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the activity has been torn down.
        webView.destroy();
        setResult(300);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes back in the page's history; with none left it closes the page with 300.
        // Other keys are left alone.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(300);
            finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: at launch resumeCount goes from 0 to 1; when the user returns from the external
        // app, the second resume sees 1 and closes the screen with 300.
        if (resumeCount == 1) {
            setResult(300);
            finish();
        }
        resumeCount++;
    }
}
