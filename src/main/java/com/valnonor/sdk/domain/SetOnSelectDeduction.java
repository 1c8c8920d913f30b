/*
 * Receives the coupon picked from a DeductionInfoResult group.
 */
package com.valnonor.sdk.domain;

/**
 * 抵扣券选择回调, null 表示不使用抵扣券
 */
public interface SetOnSelectDeduction {
    void getDeduction(DeductionInfoResult.DataBean dataBean);
}
