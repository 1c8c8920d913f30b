package com.lqua.speedlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lqua.speedlib.style.CustomDialogUIInterface;

/**
 * Stand-in for a third-party speed-up overlay (com.lqua.speedlib), which is not rebuilt. It keeps
 * what it is given, and showFloatingView puts a plain floating view, labelled with the stepping,
 * on the activity.
 */
public class AiShouYou {
    public static InitConfigCallback configCallback;
    public static CustomDialogUIInterface dialogUI;
    public static TextView floatingView;

    public static void init(Context context, InitConfigCallback callback) {
        configCallback = callback;
    }

    public static void setDialogCustomUI(CustomDialogUIInterface ui) {
        dialogUI = ui;
    }

    public static void showFloatingView(Activity activity) {
        floatingView = new TextView(activity);
        floatingView.setText("加速 " + (dialogUI == null ? 1f : dialogUI.stepping()));
        floatingView.setTextColor(Color.WHITE);
        floatingView.setBackgroundColor(Color.parseColor("#CC3F51B5"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        activity.addContentView(floatingView, params);
    }
}
