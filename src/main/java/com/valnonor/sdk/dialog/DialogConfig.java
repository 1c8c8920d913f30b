/*
 * Static fields hold one payment's description, type and amount, shared by every caller until
 * overwritten.
 */
package com.valnonor.sdk.dialog;

/**
 * 当前支付的信息, 供上报使用
 */
public class DialogConfig {
    public static String productDesc;
    public static String payType;
    public static double payAmount;
}
