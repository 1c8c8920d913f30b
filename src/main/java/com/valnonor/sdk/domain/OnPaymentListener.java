/*
 * Success carries a PaymentCallbackInfo; failure a PaymentErrorMsg with code, message and amount.
 */
package com.valnonor.sdk.domain;

/**
 * 支付结果回调
 */
public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo callbackInfo);

    void paymentError(PaymentErrorMsg errorMsg);
}
