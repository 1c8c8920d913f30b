/*
 * Single no-argument callback; PrivacyDialog takes one in its constructor.
 */
package com.valnonor.sdk.domain;

/**
 * 初始化结果回调
 */
public interface OnInstanceLinstener {
    void InstanceSuccess();
}
