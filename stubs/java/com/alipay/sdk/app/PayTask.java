package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app), a billing service that is not
 * rebuilt. It answers unpaid (resultStatus 6001, cancelled) unless a test's own payNext call
 * says the next payment goes through (9000).
 */
public class PayTask {
    private static boolean payNext;

    /** A test's own call: the next payV2 answers paid. */
    public static void payNext() {
        payNext = true;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Shows nothing and returns at once; Alipay's payV2 opens its cashier and waits for the user.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean paid = payNext;
        payNext = false;
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? "{\"order\":\"" + orderInfo + "\"}" : "");
        result.put("memo", paid ? "支付成功" : "用户取消");
        return result;
    }
}
