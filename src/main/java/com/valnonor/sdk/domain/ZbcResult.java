/*
 * Reads the integer z once; it is 0 when the key is missing or not a number.
 */
package com.valnonor.sdk.domain;

import org.json.JSONObject;

/**
 * 订单查询结果, z 为 1 表示已支付
 */
public class ZbcResult {
    private final int z;

    public ZbcResult(JSONObject json) {
        z = json.optInt("z");
    }

    public int getZ() {
        return z;
    }
}
