/*
 * Success payload; PtbPayFlow fills money from its charge amount and a fixed message.
 */
package com.valnonor.sdk.domain;

/**
 * 支付成功信息
 */
public class PaymentCallbackInfo {
    public double money;
    public String msg;
}
