/*
 * Screen with a title, a back control and a WebView, all looked up by resource name through
 * MResource. Title and page address come from the title and url intent extras; the back control
 * just finishes the activity.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * 显示一个网页 (extras: title, url), 用于忘记密码、用户协议与隐私政策
 */
public class FloatWebActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_sdk_float_web"));
        TextView title = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_charge_title"));
        title.setText(getIntent().getStringExtra("title"));
        findViewById(MResource.getIdByName(this, "id", "tv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(MResource.getIdByName(this, "id", "wv_content"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
