/*
 * Drives a button through a countdown using CountDownTimer's onTick and onFinish callbacks. The
 * label is saved once in the constructor and put back at the end, so the caller only needs to call
 * start().
 */
package com.valnonor.sdk.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码按钮倒计时: 倒数期间按钮不可点, 显示剩余秒数, 结束后恢复
 */
public class CountDownButtonTimer extends CountDownTimer {
    private final Button button;
    /**
     * This field holds the text captured at construction; onFinish restores it even after the
     * ticks have overwritten the label.
     */
    private final CharSequence text;

    public CountDownButtonTimer(Activity activity, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // The remaining seconds are rounded up, so 4001 ms shows "5s" and 4000 ms shows "4s". The
        // label never reads "0s" while time remains.
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}
