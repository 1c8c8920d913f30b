package standin;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game SDK's account and payment server (sdk2.gamesdk.example/sdkapicoupon/,
 * and the agreement pages on sdk2.demogame.example), which is not rebuilt. It keeps everything in
 * memory and answers from what it was sent and what it holds: accounts, SMS codes (written to
 * smsLog instead of sent), real-name checks, the notice, sub-accounts, balances (zero unless a
 * test credits them), coupons, orders (unpaid unless a test's own markPaid call pays them),
 * roles, login state and phone binding.
 */
public class GameServerStandIn extends StandInServer {
    public static final String HOST = "sdk2.gamesdk.example";

    static class Account {
        String password;
        String phone;
        String realName;
        String token;
        final Map<String, Double> balances = new HashMap<>();
        final List<JSONObject> trumpets = new ArrayList<>();
        final List<JSONObject> coupons = new ArrayList<>();
        final Set<String> readNotices = new HashSet<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Random random = new SecureRandom();
    private int nextId = 1;

    /** SMS codes as "phone code", in the order they were sent. */
    public final List<String> smsLog = new ArrayList<>();
    /** How many heartbeats the server has had. */
    public int heartbeats;
    /** The last role each account reported. */
    public final Map<String, JSONObject> roles = new HashMap<>();
    /** Settings of the game, as its operator would set them. */
    public boolean floatEnabled = true, cloudPaying = false, realNameRequired = false, realNameForced = false;
    public double stepping = 2.0, discount = 1.0, subsidyDiscount = 0.88;
    public boolean subsidy = false;
    public String noticeContent = null;
    /** A route's answer in place of this server's own, as from a failing or odd server. */
    public final Map<String, String> answers = new HashMap<>();
    /** The pay channels offered: id, name and kind. */
    public final String[][] channels = {{"1", "平台币", "ptb"}, {"2", "代金券", "djq"}, {"4", "星币", "xing"}, {"3", "支付宝", "zfb"}, {"22", "微信支付", "wx"}};
    private int noticeId;

    public GameServerStandIn() {
        super(HOST, "sdk2.demogame.example");
    }

    // ---- a test's own calls ----

    public synchronized void register(String username, String password) {
        createAccount(username, password);
    }

    /** Credits ptb (platform coins), voucher, star or flb (福利币) to an account. */
    public synchronized void credit(String username, String balance, double amount) {
        Map<String, Double> balances = accounts.get(username).balances;
        balances.put(balance, balance(username, balance) + amount);
    }

    public synchronized double balance(String username, String balance) {
        Double value = accounts.get(username).balances.get(balance);
        return value == null ? 0 : value;
    }

    public synchronized void grantCoupon(String username, double money, double minimumSpend) {
        JSONObject coupon = new JSONObject();
        try {
            int id = nextId++;
            coupon.put("id", id).put("cid", id).put("name", money + "元抵扣券").put("coupon_money", money)
                    .put("minimum", minimumSpend).put("condition", "满" + minimumSpend + "元可用").put("end_time", "2099-12-31");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        accounts.get(username).coupons.add(coupon);
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).remove("unpaid");
    }

    public synchronized String lastOrderId() {
        String last = null;
        for (String id : orders.keySet()) if (last == null || id.compareTo(last) > 0) last = id;
        return last;
    }

    public synchronized void publishNotice(String content) {
        noticeContent = content;
        noticeId++;
    }

    /** The account's session ends, as when it logs in elsewhere: the heartbeat answers -2. */
    public synchronized void endSession(String username) {
        accounts.get(username).token = null;
    }

    // ---- the server ----

    @Override
    protected synchronized String answer(String path, Map<String, String> params, String body) throws Exception {
        JSONObject in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String route = path.replaceFirst("^/sdkapicoupon/", "");
        if (answers.containsKey(route)) return answers.get(route);
        String user = in.optString("username", in.optString("z"));
        Account account = accounts.get(user);
        switch (route) {
            case "sdk/config":
                return ok().put("float", floatEnabled ? 1 : 0).put("stepping", stepping).put("paying", cloudPaying ? 1 : 0).toString();
            case "user/random": {
                String name;
                do name = "vn" + (100000 + random.nextInt(900000)); while (accounts.containsKey(name));
                return ok().put("username", name).toString();
            }
            case "user/quickregister":
                if (user.isEmpty() || in.optString("password").isEmpty()) return fail(0, "参数错误");
                if (account != null) return fail(-6, "用户名已存在");
                createAccount(user, in.optString("password"));
                return ok().put("username", user).put("password", in.optString("password")).toString();
            case "user/sms": {
                String phone = in.optString("b");
                if (!phone.matches("1\\d{10}")) return fail(0, "手机号格式错误");
                if (accounts.containsKey(phone)) return fail(-7, "此手机号已经注册过");
                return sendCode(phone);
            }
            case "user/phoneregister": {
                String phone = in.optString("z");
                if (accounts.containsKey(phone)) return fail(-7, "此手机号已经注册过");
                if (!in.optString("i").equals(smsCodes.get(phone))) return fail(-8, "验证码错误");
                smsCodes.remove(phone);
                createAccount(phone, in.optString("b")).phone = phone;
                return ok().put("username", phone).put("password", in.optString("b")).toString();
            }
            case "user/login": {
                if (account == null) return fail(-1, "账号不存在");
                if (!account.password.equals(in.optString("password"))) return fail(-2, "密码错误");
                account.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                boolean verified = account.realName != null;
                return ok().put("username", user).put("password", account.password).put("logintime", System.currentTimeMillis() / 1000)
                        .put("severid", "1").put("token", account.token).put("nrz", verified ? "1" : "0")
                        .put("rz", realNameRequired ? "1" : "0").put("frz", realNameForced ? "1" : "0").put("lmit", "0").toString();
            }
            case "user/realname": {
                account = accounts.get(in.optString("i"));
                if (account == null) return fail(-1, "账号不存在");
                // The real-name check here only tests that the name is not blank and that the ID
                // is 17 digits followed by a digit or X. No identity is looked up, so any
                // well-formed number passes and is stored as verified.
                if (in.optString("r").trim().isEmpty() || !in.optString("id").matches("\\d{17}[\\dXx]")) {
                    return result(0, "姓名或身份证号码有误").put("data", "姓名或身份证号码有误").toString();
                }
                account.realName = in.optString("r");
                return ok().put("nrz", "1").put("frz", realNameForced ? "1" : "0").put("lmit", "0").toString();
            }
            case "user/loginstate":
                account = accounts.get(in.optString("b"));
                return (account != null && in.optString("z").equals(account.token) ? ok() : result(-2, "登录已失效")).toString();
            case "notice/get": {
                if (account == null) return fail(-1, "账号不存在");
                boolean show = noticeContent != null && !account.readNotices.contains(String.valueOf(noticeId));
                JSONObject notice = new JSONObject().put("id", String.valueOf(noticeId)).put("status", show ? 1 : 0)
                        .put("content", show ? noticeContent : "null");
                return ok().put("data", notice.toString()).toString();
            }
            case "notice/read":
                if (account == null) return fail(-1, "账号不存在");
                account.readNotices.add(in.optString("tt"));
                return ok().toString();
            case "user/forget":
                return page("忘记密码", "请联系客服找回密码。");
            case "Agreement/xieyi":
                return page("用户协议", "用户协议全文。");
            case "pay/h5":
                return page("收银台", "订单 " + params.get("orderid"));
            case "pay/checkorder": {
                JSONObject order = orders.get(in.optString("orderid"));
                return new JSONObject().put("z", order != null && !order.has("unpaid") ? 1 : 0).toString();
            }
        }
        if (route.equals("user/heartbeat")) heartbeats++;
        // Everything below needs the session of a logged-in account.
        String token = account == null ? null : account.token;
        if (token == null || !(token.equals(in.optString("token")) || token.equals(in.optString("f")) || token.equals(in.optString("b")))) {
            return route.equals("trumpet/login") ? new JSONObject().put("a", -2).put("b", "登录已失效, 请重新登录").toString()
                    : fail(-2, "登录已失效, 请重新登录");
        }
        switch (route) {
            case "user/heartbeat":
                return ok().toString();
            case "user/logout":
                account.token = null;
                return ok().toString();
            case "trumpet/list":
                return ok().put("datas", trumpets(account, "1", "ok")).toString();
            case "trumpet/add": {
                String nickname = in.optString("x").trim();
                if (nickname.isEmpty() || nickname.length() >= 8) return ok().put("datas", trumpets(account, "0", "昵称需为1到7个字")).toString();
                addTrumpet(user, account, nickname);
                return ok().put("datas", trumpets(account, "1", "添加成功")).toString();
            }
            case "trumpet/login":
                for (JSONObject trumpet : account.trumpets) {
                    if (trumpet.getString("id").equals(in.optString("trumpetid"))) {
                        trumpet.put("login_time", String.valueOf(System.currentTimeMillis() / 1000));
                        return new JSONObject().put("a", 1).put("b", "登录成功").toString();
                    }
                }
                return new JSONObject().put("a", 0).put("b", "小号不存在").toString();
            case "role/report":
                roles.put(user, in);
                return ok().toString();
            case "user/bindcode": {
                String phone = in.optString("phone");
                if (!phone.matches("1\\d{10}")) return fail(0, "手机号格式错误");
                if (phone.equals(account.phone)) return fail(-7, "该手机号已绑定");
                return sendCode(phone);
            }
            case "user/bindphone": {
                String phone = in.optString("phone");
                if (!in.optString("code").equals(smsCodes.get(phone))) return fail(-8, "验证码错误");
                if (!account.password.equals(in.optString("password"))) return fail(-2, "密码错误");
                smsCodes.remove(phone);
                account.phone = phone;
                return ok().put("msg", "绑定成功").toString();
            }
            case "pay/discount":
                return new JSONObject().put("z", "1").put("d", discount).put("x", subsidy ? 1 : 0)
                        .put("b", new JSONObject().put("discount", subsidyDiscount).put("djq", 1)).toString();
            case "pay/channels": {
                JSONArray channels = new JSONArray();
                for (String[] c : this.channels) channels.put(new JSONObject().put("id", Integer.parseInt(c[0])).put("des", c[1]).put("ext", c[2]));
                return ok().put("data", channels).put("ptb", balance(user, "ptb")).put("voucher", balance(user, "voucher"))
                        .put("star", balance(user, "star")).put("flb", (int) balance(user, "flb")).toString();
            }
            case "pay/coupons": {
                JSONArray unusable = new JSONArray(), usable = new JSONArray();
                for (JSONObject coupon : account.coupons) {
                    boolean ok = in.optDouble("mm", 0) >= coupon.getDouble("minimum");
                    (ok ? usable : unusable).put(new JSONObject(coupon.toString()).put("av", ok ? "1" : "0"));
                }
                return ok().put("data", new JSONArray().put(unusable).put(usable)).toString();
            }
            case "pay/order": {
                JSONObject order = newOrder(user, in, null);
                if (in.optDouble("paymoney") <= 0) {
                    order.remove("unpaid");
                    return result(11, "支付成功").put("orderid", order.getString("orderid")).toString();
                }
                boolean alipay = "zfb".equals(in.optString("ext"));
                String id = order.getString("orderid");
                return ok().put("orderid", id).put("h5", alipay ? "0" : "1")
                        .put("data", alipay ? "app_id=demo&out_trade_no=" + id + "&total_amount=" + in.optDouble("paymoney")
                                : "http://" + HOST + "/sdkapicoupon/pay/h5?orderid=" + id).toString();
            }
            case "pay/weborder": {
                JSONObject order = newOrder(user, in, in.optString("orderid", null));
                String id = order.getString("orderid");
                return ok().put("orderid", id).put("msg", "下单成功").put("data", "http://" + HOST + "/sdkapicoupon/pay/h5?orderid=" + id).toString();
            }
            case "pay/charge": {
                String balance = in.optString("type").equals("ptb") ? "ptb" : in.optString("type").equals("djq") ? "voucher" : "star";
                double amount = in.optDouble("paymoney");
                if (balance(user, balance) < amount) return fail(-34, "余额不足");
                account.balances.put(balance, balance(user, balance) - amount);
                JSONObject order = newOrder(user, in, null);
                order.remove("unpaid");
                return ok().put("orderid", order.getString("orderid")).put("msg", "充值成功").toString();
            }
            case "pay/result": {
                JSONObject order = orders.get(in.optString("orderid"));
                if (order == null) return fail(-3, "订单不存在");
                return (order.has("unpaid") ? result(0, "未支付") : ok().put("msg", "已支付")).toString();
            }
        }
        return null;
    }

    private Account createAccount(String username, String password) {
        Account account = new Account();
        account.password = password;
        accounts.put(username, account);
        addTrumpet(username, account, "小号1");
        return account;
    }

    private void addTrumpet(String username, Account account, String nickname) {
        try {
            String id = String.valueOf(nextId++);
            String trumpetName = username + "_" + id;
            account.trumpets.add(new JSONObject().put("id", id).put("username", trumpetName).put("nickname", nickname)
                    .put("login_time", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", sign(trumpetName)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject trumpets(Account account, String code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", new JSONArray(account.trumpets.toString()));
    }

    private JSONObject newOrder(String user, JSONObject in, String id) throws Exception {
        JSONObject order = new JSONObject(in.toString()).put("orderid", id != null ? id : String.format("%014d", nextId++))
                .put("owner", user).put("unpaid", true);
        orders.put(order.getString("orderid"), order);
        return order;
    }

    private String sendCode(String phone) throws Exception {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        smsLog.add(phone + " " + code);
        return ok().put("msg", "验证码已发送").toString();
    }

    private static String sign(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 1);
    }

    private static JSONObject result(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static String fail(int code, String msg) throws Exception {
        return result(code, msg).toString();
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
                + text + "</p></body></html>";
    }
}
