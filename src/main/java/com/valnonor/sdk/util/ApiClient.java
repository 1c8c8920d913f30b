/*
 * Singleton client that turns each endpoint into a blocking POST. Every request goes through call,
 * which sends JSON text to BASE_URL plus a path via HttpUtil and parses the reply; result wraps
 * that in a ResultCode. session seeds each body with the game, channel, token and user from
 * ValnonorSDKAppService, and several replies write back into those same statics: login sets the
 * token, requestConfig the flags, getPayChannels the balances. order records the last order id, so
 * checkPayResult only makes sense after an order call.
 */
package com.valnonor.sdk.util;

import android.content.Context;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ChannelMessage;
import com.valnonor.sdk.domain.DeductionInfoResult;
import com.valnonor.sdk.domain.DiscountResult;
import com.valnonor.sdk.domain.ResultCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 服务器接口. 每个方法同步发出一个请求 (在后台线程调用), 请求失败时返回 null.
 */
public class ApiClient {
    /**
     * Paths are appended directly, so this prefix keeps its trailing slash.
     */
    public static final String BASE_URL = "http://sdk2.gamesdk.example/sdkapicoupon/";

    /**
     * Built on the first getInstance call; contexts passed later are ignored.
     */
    private static ApiClient instance;

    private final Context context;
    /** 最近一次下单的订单号, 支付结果查询用 */
    private String lastOrderId;

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) instance = new ApiClient(context);
        return instance;
    }

    /** 请求并返回应答 JSON, 失败时为 null */
    private JSONObject call(String path, String json) {
        try {
            // Any exception, from the transport or from a reply that is not a JSON object, is
            // logged and turned into null, so callers see one failure value.
            return new JSONObject(HttpUtil.getInstance().post(BASE_URL + path, json));
        } catch (Exception e) {
            Logger.msg(path + " 请求失败: " + e);
            return null;
        }
    }

    private JSONObject call(String path, JSONObject json) {
        return call(path, json.toString());
    }

    private ResultCode result(String path, String json) {
        JSONObject answer = call(path, json);
        // Null when the request failed; a server-side error still yields a ResultCode with its own
        // code.
        return answer == null ? null : new ResultCode(answer);
    }

    private ResultCode result(String path, JSONObject json) {
        return result(path, json.toString());
    }

    /** 当前用户与游戏, 各请求的公共部分 */
    private static JSONObject session() {
        JSONObject json = new JSONObject();
        try {
            json.put("gameid", ValnonorSDKAppService.gameId);
            json.put("channel", ValnonorSDKAppService.channel);
            json.put("token", ValnonorSDKAppService.token);
            // Without a user the username keys are left out; a null token or channel is dropped
            // too, since put with a null value removes the key.
            if (ValnonorSDKAppService.userInfo != null) {
                json.put("username", ValnonorSDKAppService.userInfo.username);
                json.put("trumpetusername", ValnonorSDKAppService.userInfo.trumpetusername);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Extra pairs go in after the session fields, so a repeated key wins: session("token", t)
     * sends t instead of the stored token.
     */
    private static JSONObject session(Object... keysAndValues) {
        return put(session(), keysAndValues);
    }

    /** 把成对的键与值放进 json */
    public static JSONObject put(JSONObject json, Object... keysAndValues) {
        try {
            // Pairs are read two at a time, so callers must pass keys as Strings and an even
            // count; an odd count throws ArrayIndexOutOfBoundsException, which is not caught here.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException, such as one for a NaN double, ends the loop, so the pairs after it
            // are left out: with ("a", 1, "b", NaN, "c", 3) only a is set.
            e.printStackTrace();
        }
        return json;
    }

    private String imei() {
        String imei = LocalStore.getInstance(context).get("imei");
        // Stored value first; only an empty one with deviceMsg present falls back to
        // deviceMsg.imeil.
        return imei.equals("") && ValnonorSDKAppService.deviceMsg != null ? ValnonorSDKAppService.deviceMsg.imeil : imei;
    }

    /** 读取 SDK 配置: 浮窗开关, 加速弹框步进, 云手机支付模式 */
    public JSONObject requestConfig() {
        JSONObject answer = call("sdk/config", session());
        // Statics change only on code 1; a missing float key counts as on, a missing stepping
        // keeps the current value, and a missing paying key clears isPaying.
        if (answer != null && answer.optInt("code") == 1) {
            ValnonorSDKAppService.floatEnabled = answer.optInt("float", 1) == 1;
            ValnonorSDKAppService.dialogStepping = answer.optDouble("stepping", ValnonorSDKAppService.dialogStepping);
            ValnonorSDKAppService.isPaying = answer.optInt("paying") == 1;
        }
        // The raw reply is returned even when code is not 1; null only when the request failed.
        return answer;
    }

    /** 登录, 成功时记下 token */
    public ResultCode login(String json) {
        JSONObject answer = call("user/login", json);
        if (answer == null) return null;
        if (answer.optInt("code") == 1) {
            // The token is taken before ResultCode is built, so every later session body carries
            // it; a successful reply without token stores an empty string.
            ValnonorSDKAppService.token = answer.optString("token");
        }
        return new ResultCode(answer);
    }

    public ResultCode logout(String json) {
        return result("user/logout", json);
    }

    public ResultCode getRandomAccount() {
        return result("user/random", session());
    }

    public ResultCode quickRegister(String username, String password) {
        return result("user/quickregister", session("username", username, "password", password, "imei", imei(),
                "device", AppUtils.getDeviceModel()));
    }

    public ResultCode sendPhoneCode(String json) {
        return result("user/sms", json);
    }

    public ResultCode phoneRegister(String json) {
        return result("user/phoneregister", json);
    }

    public ResultCode realNameAuth(String json) {
        return result("user/realname", json);
    }

    public ResultCode submitRealName(String json) {
        // Same endpoint as realNameAuth.
        return realNameAuth(json);
    }

    public ResultCode getNotice(String json) {
        return result("notice/get", json);
    }

    public ResultCode readNotice(String json) {
        return result("notice/read", json);
    }

    public ResultCode loadAccounts(String json) {
        return result("trumpet/list", json);
    }

    public ResultCode addAccount(String json) {
        return result("trumpet/add", json);
    }

    /** 以所选小号登录, 返回应答原文 ({"a": 结果, "b": 信息}) */
    public String fetchLoginList() {
        // userInfo must be set here; a null trumpetId drops the trumpetid key.
        JSONObject answer = call("trumpet/login", session("trumpetid", ValnonorSDKAppService.userInfo.trumpetId));
        return answer == null ? null : answer.toString();
    }

    public JSONObject setRoleData(String roleid, String rolename, String rolelevel, String serverid, String servername, JSONObject exinfo) {
        // exinfo goes in as a nested object; the raw reply is returned, or null on failure.
        return call("role/report", session("roleid", roleid, "rolename", rolename, "rolelevel", rolelevel,
                "serverid", serverid, "servername", servername, "exinfo", exinfo));
    }

    public DiscountResult getDiscount() {
        JSONObject answer = call("pay/discount", session());
        return answer == null ? null : new DiscountResult(answer);
    }

    /** 支付渠道, 同时记下各余额 */
    public List<ChannelMessage> getPayChannels(String token) {
        // The token argument replaces the stored one in the body.
        JSONObject answer = call("pay/channels", session("token", token));
        if (answer == null) return null;
        // Balances are written only when a reply arrives; missing keys set them to 0. A missing
        // data array returns an empty list, not null.
        ValnonorSDKAppService.ptbBalance = answer.optDouble("ptb", 0);
        ValnonorSDKAppService.voucherBalance = answer.optDouble("voucher", 0);
        ValnonorSDKAppService.starBalance = answer.optDouble("star", 0);
        ValnonorSDKAppService.flbBalance = answer.optInt("flb", 0);
        List<ChannelMessage> channels = new ArrayList<>();
        JSONArray array = answer.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            ChannelMessage channel = new ChannelMessage();
            channel.channelId = item.optInt("id");
            channel.channelDes = item.optString("des");
            channel.channelExt = item.optString("ext");
            channels.add(channel);
        }
        return channels;
    }

    public DeductionInfoResult getDeductionInfo(String json) {
        JSONObject answer = call("pay/coupons", json);
        return answer == null ? null : new DeductionInfoResult(answer);
    }

    private ResultCode order(String path, JSONObject json) {
        JSONObject answer = call(path, json);
        if (answer == null) return null;
        // A reply without orderid leaves the previous id in place.
        if (answer.has("orderid")) lastOrderId = answer.optString("orderid");
        return new ResultCode(answer);
    }

    /** 充值页下单 */
    public ResultCode createOrder(int channelId, String sb, int flb, String channelExt, double payMoney, String couponId,
                                  String roleid, String serverid, double discount, double money, String model,
                                  String productname, String productdesc, String fcallbackurl, String attach) {
        // channelId is sent as pid and couponId as cid; the device id comes from imei().
        return order("pay/order", session("pid", channelId, "sb", sb, "flb", flb, "ext", channelExt, "paymoney", payMoney,
                "cid", couponId, "roleid", roleid, "serverid", serverid, "discount", discount, "money", money,
                "model", model, "productname", productname, "productdesc", productdesc, "fcallbackurl", fcallbackurl,
                "attach", attach, "imei", imei()));
    }

    /** 网页支付下单 */
    public ResultCode createOrder(int pid, String sb, String type, double price, String username, String trumpetusername,
                                  String roleid, String serverid, double discount, double costPrice, String gameid,
                                  String orderid, String imei, String token, String channel, String loginName,
                                  String productdesc, String fcallbackurl, String attach, String cid) {
        // The explicit username, token, channel, gameid and imei arguments replace the session
        // values; a null one removes that key outright instead of keeping the session value.
        return order("pay/weborder", session("pid", pid, "sb", sb, "type", type, "paymoney", price, "username", username,
                "trumpetusername", trumpetusername, "roleid", roleid, "serverid", serverid, "discount", discount,
                "money", costPrice, "gameid", gameid, "orderid", orderid, "imei", imei, "token", token,
                "channel", channel, "loginname", loginName, "productdesc", productdesc, "fcallbackurl", fcallbackurl,
                "attach", attach, "cid", cid));
    }

    /** 平台币、代金券、星币扣款 */
    public ResultCode charge(int flb, double discount, String sb, String cid, String type, double payMoney, String imei,
                             String token, String channel, String username, String trumpetusername, String roleid,
                             String serverid, String gameid, String productname, String productdesc, String attach,
                             String fcallbackurl, double money) {
        // Same replacement rule as the web order: explicit arguments overwrite session fields, and
        // nulls drop them.
        return order("pay/charge", session("flb", flb, "discount", discount, "sb", sb, "cid", cid, "type", type,
                "paymoney", payMoney, "imei", imei, "token", token, "channel", channel, "username", username,
                "trumpetusername", trumpetusername, "roleid", roleid, "serverid", serverid, "gameid", gameid,
                "productname", productname, "productdesc", productdesc, "attach", attach, "fcallbackurl", fcallbackurl,
                "money", money));
    }

    /** 最近一笔订单是否已支付, code 1 为已支付 */
    public ResultCode checkPayResult() {
        // Before any order lastOrderId is null, so the orderid key is left out.
        return result("pay/result", session("orderid", lastOrderId));
    }

    public ResultCode queryStatus() {
        return checkPayResult();
    }

    /** 登录态校验, 返回应答的 code */
    public int checkLoginState(String json) {
        JSONObject answer = call("user/loginstate", json);
        // A failed request and a reply without code both return 0.
        return answer == null ? 0 : answer.optInt("code");
    }

    public ResultCode heartbeat() {
        return result("user/heartbeat", session());
    }

    public ResultCode requestIdentifyCode(String json) {
        return result("user/bindcode", json);
    }

    public ResultCode bindPhone(String json) {
        return result("user/bindphone", json);
    }
}
