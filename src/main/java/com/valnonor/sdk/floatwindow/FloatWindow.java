/*
 * Manages one floating logo as static state shared by the whole process. init must run before
 * show: it builds the view for a host activity and wires a click that asks for confirmation, then
 * calls recycle on the manager and notifies logoutListener. show adds the view to the host's
 * window, hide removes it, and the shown flag keeps adds and removals paired.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.util.DisplayUtil;
import com.valnonor.sdk.util.MResource;

/**
 * SDK 悬浮按钮: 点击后可退出登录 (recycle), 并通知 logoutListener
 */
public class FloatWindow {
    public static OnLogoutListener logoutListener;

    private static Activity activity;
    private static ImageView floatView;
    private static boolean shown;

    public static void init(Activity host) {
        // destroy runs before activity is replaced, so any view still shown is removed through the
        // old host's window manager.
        destroy();
        activity = host;
        floatView = new ImageView(host);
        floatView.setImageResource(MResource.getIdByName(host, "drawable", "valnonor_float_logo"));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setMessage("确定退出当前账号吗?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ValnonorSDKManager.getInstance(activity, null).recycle();
                                // The listener is optional; a null one is skipped.
                                if (logoutListener != null) logoutListener.logoutSuccess();
                            }
                        })
                        .show();
            }
        });
    }

    public static void show() {
        // Skips when init has not run, the view is already added, or the host is finishing.
        if (floatView == null || shown || activity.isFinishing()) return;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so key input keeps going to the game window under it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = DisplayUtil.dp2px(activity, 44);
        params.height = params.width;
        // A 44 dp square at the left edge, 120 dp from the top; x stays 0.
        params.y = DisplayUtil.dp2px(activity, 120);
        activity.getWindowManager().addView(floatView, params);
        shown = true;
    }

    public static void hide() {
        if (floatView != null && shown) {
            activity.getWindowManager().removeView(floatView);
            shown = false;
        }
    }

    public static void destroy() {
        hide();
        floatView = null;
    }
}
