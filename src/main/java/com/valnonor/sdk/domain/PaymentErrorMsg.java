/*
 * Failure payload; PtbPayFlow sets code to 0 when no answer arrived at all.
 */
package com.valnonor.sdk.domain;

/**
 * 支付失败信息
 */
public class PaymentErrorMsg {
    public int code;
    public String msg;
    public double money;
}
