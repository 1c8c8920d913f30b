/*
 * Copies settings from the host app's manifest meta-data into the static fields of
 * ValnonorSDKAppService, and adds small helpers built on system services. initChannel is the only
 * method that writes shared state. Code that reads gameId, appLogId or channel sees only those
 * fields' earlier values until initChannel has run. The other methods keep no state and can be
 * called in any order.
 */
package com.valnonor.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valnonor.sdk.ValnonorSDKAppService;

import java.util.List;

/**
 * 渠道、应用与界面的工具方法
 */
public class AppUtils {

    /**
     * 从宿主清单的 meta-data 读出游戏 id (VALNONOR_GAME_ID)、渠道 (VALNONOR_CHANNEL) 与巨量 id
     * (VALNONOR_APPLOG_ID). 打进安装包的渠道优先, 都没有时用默认渠道.
     */
    public static void initChannel(Context context) {
        // metaData stays null if the package lookup fails or the manifest declares no meta-data.
        // The empty Bundle set on the next lines then makes every lookup fall back to its default.
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (metaData == null) metaData = new Bundle();
        // A key missing from the manifest keeps the field's current value, so a second call to
        // initChannel never blanks a value that is already set.
        ValnonorSDKAppService.gameId = metaText(metaData, "VALNONOR_GAME_ID", ValnonorSDKAppService.gameId);
        ValnonorSDKAppService.appLogId = metaText(metaData, "VALNONOR_APPLOG_ID", ValnonorSDKAppService.appLogId);
        // The manifest channel is read only when no channel was set before, so an earlier value
        // wins. defaultCode applies only when neither source gives one.
        if (TextUtils.isEmpty(ValnonorSDKAppService.channel)) {
            ValnonorSDKAppService.channel = metaText(metaData, "VALNONOR_CHANNEL", ValnonorSDKAppService.defaultCode);
        }
    }

    private static String metaText(Bundle metaData, String key, String fallback) {
        // Bundle.get returns the value with its declared type. String.valueOf turns a number into
        // text, e.g. an integer 1024 becomes "1024", so numeric ids still reach the String fields.
        Object value = metaData.get(key);
        return value == null ? fallback : String.valueOf(value);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; the method only needs to know whether the lookup
            // throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as no match.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The comparison is exact, so a process named with a ":" suffix after the package name
            // does not count as a match.
            if (packageName.equals(process.processName)) return true;
        }
        return false;
    }

    /** 防止连点: 按钮一秒内不再响应 */
    public static void handleClick(final View view) {
        // The keyboard is hidden first, then the view is disabled. The posted Runnable re-enables
        // the view 1000 ms later on the view's own message queue.
        hideKeyboard(view);
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
