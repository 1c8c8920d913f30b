package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

/** Stand-in for the analytics SDK's game events (com.bytedance.applog.game): passed to AppLog. */
public class GameReportHelper {
    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency,
                                       boolean success, int amount) {
        AppLog.onEvent("purchase " + type + " " + name + " " + id + " x" + num + " " + channel + " " + currency + " "
                + success + " " + amount);
    }

    public static void onEventRegister(String method, boolean success) {
        AppLog.onEvent("register " + method + " " + success);
    }
}
