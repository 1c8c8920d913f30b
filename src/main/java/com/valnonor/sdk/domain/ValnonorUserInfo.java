/*
 * Mutable public fields for the current user, read by the build methods. Each builds a fresh
 * request object through ApiClient.put, adding gameId and token from ValnonorSDKAppService as
 * needed. Since org.json drops a key whose value is put as null, any unset field is left out of
 * the request.
 */
package com.valnonor.sdk.domain;

import android.content.Context;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.ApiClient;

import org.json.JSONObject;

/**
 * 当前用户, 以及发给服务器的各项请求
 */
public class ValnonorUserInfo {
    public String username;
    public String password;
    public String phone;
    public String identifycode;
    public String imeil;
    public String deviceinfo;
    public String agent;
    public String trumpetusername;
    public String trumpetId;
    public String logintime;

    /** 登录 */
    public JSONObject buildJson(Context context) {
        // imeil is sent under the key imei; this request carries no token.
        return ApiClient.put(new JSONObject(), "username", username, "password", password, "imei", imeil,
                "deviceinfo", deviceinfo, "agent", agent, "gameid", ValnonorSDKAppService.gameId);
    }

    /** 绑定手机的验证码 */
    public JSONObject buildIdentifyJson() {
        // No gameid here, unlike the binding request.
        return ApiClient.put(new JSONObject(), "username", username, "phone", phone, "token", ValnonorSDKAppService.token);
    }

    /** 绑定手机 */
    public JSONObject buildVisitorBindingJson(Context context) {
        return ApiClient.put(new JSONObject(), "username", username, "phone", phone, "password", password,
                "code", identifycode, "gameid", ValnonorSDKAppService.gameId, "token", ValnonorSDKAppService.token);
    }

    /** 注销 */
    public JSONObject outInfoToJson() {
        // Sends trumpetusername alongside the main username.
        return ApiClient.put(new JSONObject(), "username", username, "trumpetusername", trumpetusername,
                "gameid", ValnonorSDKAppService.gameId, "token", ValnonorSDKAppService.token);
    }
}
