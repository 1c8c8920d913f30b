/*
 * FloatWindow invokes this through its static logoutListener after a confirmed logout.
 */
package com.valnonor.sdk.domain;

/**
 * 浮窗注销回调
 */
public interface OnLogoutListener {
    void logoutSuccess();
}
