package standin;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the express cashier's payment gateway (a billing service, not rebuilt), at the
 * host of stage TEST. expressSmc.htm takes an order and opens a session for it; log.htm keeps the
 * logs it is sent; pay.htm gives the session's order status: "00" (unpaid) unless a test's own
 * markPaid call paid that order.
 */
public class GatewayStandIn extends StandInServer {
    public static final String HOST = "smctest.zaltedex.com";
    /** The order fields the cashier page shows. */
    private static final String[] ORDER_FIELDS = {"orderNo", "productName", "orderAmount"};

    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    public final List<String> logs = new CopyOnWriteArrayList<>();

    public GatewayStandIn() {
        super(HOST);
    }

    /** A test's own call: the order counts as paid from now on. */
    public void markPaid(String orderNo) {
        paidOrders.add(orderNo);
    }

    @Override
    protected String answer(String path, Map<String, String> params, String body) throws Exception {
        if (path.endsWith("/expressSmc.htm")) {
            JSONObject transInfo = new JSONObject();
            for (String field : ORDER_FIELDS) {
                String value = params.get(field);
                if (value == null || value.isEmpty()) {
                    transInfo = new JSONObject().put("returnCode", "FAIL").put("message", "订单缺少 " + field);
                    return new JSONObject().put("transInfo", transInfo.toString()).toString();
                }
                transInfo.put(field, value);
            }
            String sessionToken = UUID.randomUUID().toString();
            sessions.put(sessionToken, transInfo);
            transInfo.put("returnCode", "SUCCESS").put("sessionToken", sessionToken);
            return new JSONObject().put("transInfo", transInfo.toString()).toString();
        }
        if (path.endsWith("/log.htm")) {
            logs.add(new JSONObject(body).getString("log"));
            return "{\"success\":true}";
        }
        if (path.endsWith("/pay.htm")) {
            JSONObject order = sessions.get(params.get("sessionToken"));
            if (order == null) return new JSONObject().put("transStatus", "02").put("message", "会话不存在").toString();
            String orderNo = order.getString("orderNo");
            return new JSONObject().put("orderNo", orderNo).put("orderAmount", order.getString("orderAmount"))
                    .put("transStatus", paidOrders.contains(orderNo) ? "01" : "00").toString();
        }
        return null;
    }
}
