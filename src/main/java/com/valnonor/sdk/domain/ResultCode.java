/*
 * One shape for every answer, filled once from the JSON in the constructor. Missing string keys
 * give null, except nrz, frz, rz and lmit, which default to "0"; code and logintime default to 0.
 */
package com.valnonor.sdk.domain;

import org.json.JSONObject;

import java.util.List;

/**
 * 服务器的通用应答
 */
public class ResultCode {
    public int code;
    public String msg;
    public String data;
    public String username;
    public String password;
    public long logintime;
    public String severid;
    /** 实名状态 */
    public String nrz;
    /** 是否强制实名, 1 为强制 */
    public String frz;
    /** 是否需要实名, 1 为需要 */
    public String rz;
    public String lmit;
    /** "0" 为支付宝原生支付, 其它为 H5 */
    public String h5;
    public TrumpetResult datas;
    public List<TrumpetResult.DataBean> mdatas;

    public ResultCode(JSONObject json) {
        code = json.optInt("code");
        msg = json.optString("msg", null);
        data = json.optString("data", null);
        username = json.optString("username", null);
        password = json.optString("password", null);
        logintime = json.optLong("logintime");
        severid = json.optString("severid", null);
        nrz = json.optString("nrz", "0");
        frz = json.optString("frz", "0");
        rz = json.optString("rz", "0");
        lmit = json.optString("lmit", "0");
        h5 = json.optString("h5", null);
        // A missing datas object becomes an empty TrumpetResult, so datas is never null and mdatas
        // is at worst an empty list.
        datas = new TrumpetResult(json.optJSONObject("datas") == null ? new JSONObject() : json.optJSONObject("datas"));
        // mdatas is the same list object datas returns, not a copy.
        mdatas = datas.getData();
    }
}
