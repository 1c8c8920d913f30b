/*
 * Callback that receives a Context when the suspension ball is clicked.
 */
package com.cydator.sdk.gamehelper.widget;

import android.content.Context;

/**
 * 悬浮球点击响应接口
 */
public interface OnSuspensionBallClickListener {
    void onSuspensionBallClick(Context context);
}
