/*
 * Parses the coupon answer into a code string and a list of coupon groups, one group per inner
 * array of data, in server order. A missing data array gives an empty outer list; an element that
 * is not an array still adds an empty group, so group indexes keep their positions.
 */
package com.valnonor.sdk.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 抵扣券: data 为两组, 下标 1 为可用, 下标 0 为不可用
 */
public class DeductionInfoResult {
    private final String code;
    private final List<List<DataBean>> data = new ArrayList<>();

    public DeductionInfoResult(JSONObject json) {
        code = json.optString("code");
        JSONArray groups = json.optJSONArray("data");
        // The null check sits in the loop condition, so a missing array just skips the loop.
        for (int i = 0; groups != null && i < groups.length(); i++) {
            List<DataBean> group = new ArrayList<>();
            JSONArray coupons = groups.optJSONArray(i);
            for (int j = 0; coupons != null && j < coupons.length(); j++) {
                group.add(new DataBean(coupons.optJSONObject(j)));
            }
            data.add(group);
        }
    }

    public String getCode() {
        return code;
    }

    public List<List<DataBean>> getData() {
        return data;
    }

    /**
     * One coupon, read-only after parsing apart from select, which DeductionAdapter shows as a
     * mark when it is "1".
     */
    public static class DataBean {
        private final int id;
        private final int cid;
        private final String name;
        private final String av;
        private final double coupon_money;
        private final String condition;
        private final String end_time;
        /**
         * Every coupon starts unselected; only setSelect changes it.
         */
        private String select = "0";

        public DataBean(JSONObject json) {
            id = json.optInt("id");
            cid = json.optInt("cid");
            name = json.optString("name");
            av = json.optString("av");
            // optDouble without a fallback yields NaN when the key is missing or not numeric.
            coupon_money = json.optDouble("coupon_money");
            condition = json.optString("condition");
            end_time = json.optString("end_time");
        }

        public int getId() {
            return id;
        }

        public int getCid() {
            return cid;
        }

        public String getName() {
            return name;
        }

        /** "1": 可用 */
        public String getAv() {
            return av;
        }

        public double getCoupon_money() {
            return coupon_money;
        }

        public String getCondition() {
            return condition;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getSelect() {
            return select;
        }

        public void setSelect(String select) {
            this.select = select;
        }
    }
}
