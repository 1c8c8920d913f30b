/*
 * Converts dp to pixels by delegating to DensityUtil.dip2px.
 */
package com.valnonor.sdk.util;

import android.content.Context;

import com.cydator.sdk.gamehelper.widget.DensityUtil;

/**
 * dp 转 px
 */
public class DisplayUtil {
    public static int dp2px(Context context, float dp) {
        return DensityUtil.dip2px(dp);
    }
}
