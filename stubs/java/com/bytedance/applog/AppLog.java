package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK (com.bytedance.applog), which reports to a server that is not
 * rebuilt. It keeps the events it is given and hands each to the logger while logging is on.
 */
public class AppLog {
    private static InitConfig config;
    public static final List<String> events = new ArrayList<>();

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        onEvent("init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    /**
     * Ignored here; the AppLog SDK uses it to encrypt and compress the events it uploads.
     */
    public static void setEncryptAndCompress(boolean enable) {
    }

    public static synchronized void onEvent(String event) {
        events.add(event);
        if (config != null && config.logEnable && config.logger != null) {
            config.logger.log(event, null);
        }
    }
}
