package com.valnonor.sdk.util;

/**
 * SDK 常量
 */
public class UConstants {
    /** 是否输出调试日志 */
    public static boolean isdebug = false;
}
