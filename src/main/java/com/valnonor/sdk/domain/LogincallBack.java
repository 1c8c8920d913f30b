/*
 * Public-field payload handed to OnLoginListener.loginSuccess; nothing here fills or checks it.
 */
package com.valnonor.sdk.domain;

/**
 * 登录成功信息
 */
public class LogincallBack {
    public String username;
    public long logintime;
    public String sign;
    /** 实名状态 */
    public int RealNameType;
}
