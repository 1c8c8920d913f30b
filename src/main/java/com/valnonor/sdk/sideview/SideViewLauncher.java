/*
 * Starts FloatWebActivity with a fixed title and ApiClient.BASE_URL plus user/forget as the page;
 * the caller's activity is the launch context.
 */
package com.valnonor.sdk.sideview;

import android.app.Activity;
import android.content.Intent;

import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.ApiClient;

/**
 * 打开忘记密码页面
 */
public class SideViewLauncher {
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, FloatWebActivity.class);
        intent.putExtra("title", "忘记密码");
        intent.putExtra("url", ApiClient.BASE_URL + "user/forget");
        activity.startActivity(intent);
    }
}
