/*
 * Reads the discount answer once in the constructor and exposes it read-only. Missing d or
 * discount fall back to 1.0, missing x or djq to 0, and a missing z to an empty string.
 */
package com.valnonor.sdk.domain;

import org.json.JSONObject;

/**
 * 折扣信息: z 为状态, d 为折扣, x 为 1 时开启百亿补贴, b 为补贴折扣与可用抵扣券数
 */
public class DiscountResult {
    private final String z;
    private final double d;
    private final int x;
    private final BillBean b;

    public DiscountResult(JSONObject json) {
        z = json.optString("z");
        d = json.optDouble("d", 1.0);
        x = json.optInt("x");
        JSONObject bill = json.optJSONObject("b");
        // b stays null when the answer has no b object, so callers must check getB before use.
        b = bill == null ? null : new BillBean(bill);
    }

    public String getZ() {
        return z;
    }

    public double getD() {
        return d;
    }

    public int getX() {
        return x;
    }

    public BillBean getB() {
        return b;
    }

    public static class BillBean {
        private final double discount;
        private final int djq;

        BillBean(JSONObject json) {
            discount = json.optDouble("discount", 1.0);
            djq = json.optInt("djq");
        }

        public double getDiscount() {
            return discount;
        }

        public int getDjq() {
            return djq;
        }
    }
}
