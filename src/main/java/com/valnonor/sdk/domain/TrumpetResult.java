/*
 * Parses a list answer into code, msg and one DataBean per element of the data array, in order; a
 * missing array gives an empty list. Every DataBean field is a string, empty when its key is
 * absent. ResultCode builds one from an empty object when its datas key is missing.
 */
package com.valnonor.sdk.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 小号列表: code 为 "1" 时 data 为该账号的全部小号
 */
public class TrumpetResult {
    private final String code;
    private final String msg;
    private final List<DataBean> data = new ArrayList<>();

    public TrumpetResult(JSONObject json) {
        // Checking has first makes an absent code null instead of the empty string optString would
        // return, so callers can tell a missing code from an empty one.
        code = json.has("code") ? json.optString("code") : null;
        msg = json.optString("msg");
        JSONArray array = json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            data.add(new DataBean(array.optJSONObject(i)));
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private final String id;
        private final String username;
        private final String nickname;
        private final String login_time;
        private final String sign;

        public DataBean(JSONObject json) {
            id = json.optString("id");
            username = json.optString("username");
            nickname = json.optString("nickname");
            login_time = json.optString("login_time");
            sign = json.optString("sign");
        }

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLogin_time() {
            return login_time;
        }

        public String getSign() {
            return sign;
        }
    }
}
