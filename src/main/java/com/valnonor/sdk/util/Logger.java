/*
 * Writes a debug line tagged valnonor_sdk only while UConstants.isdebug is true; a null message
 * prints as "null".
 */
package com.valnonor.sdk.util;

import android.util.Log;

/**
 * SDK 日志, 只在 UConstants.isdebug 时输出
 */
public class Logger {
    public static void msg(String msg) {
        if (UConstants.isdebug) {
            Log.d("valnonor_sdk", String.valueOf(msg));
        }
    }
}
