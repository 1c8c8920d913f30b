/*
 * Alert with a fixed title, fixed text and two buttons. Agreeing stores the flag in the
 * user_setting preferences and then calls ValnonorSDKManager.onRequestPermissionsResult with
 * request code 1 and null arrays; declining only dismisses and stores nothing, so the flag keeps
 * whatever value it had.
 */
package com.valnonor.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnInstanceLinstener;

/**
 * 隐私政策提示: 同意后记住 (user_setting 的 isprivacy 为 false) 并通知初始化成功; 不同意只关闭.
 */
public class PrivacyDialog extends AlertDialog {

    public PrivacyDialog(final Activity activity, OnInstanceLinstener callback) {
        super(activity);
        setTitle("用户协议与隐私政策");
        setMessage("感谢您使用本游戏。我们会按照用户协议与隐私政策收集和使用您的设备信息与账号信息, 用于登录、支付与账号安全。请您阅读并同意后开始游戏。");
        setButton(BUTTON_POSITIVE, "同意", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit writes synchronously, so the flag is stored before the manager call below
                // runs.
                activity.getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit().putBoolean("isprivacy", false).commit();
                ValnonorSDKManager.onRequestPermissionsResult(1, null, null);
            }
        });
        setButton(BUTTON_NEGATIVE, "不同意", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
