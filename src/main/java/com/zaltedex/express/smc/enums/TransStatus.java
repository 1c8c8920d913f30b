/*
 * Trade statuses, each with a code and a description, plus helpers that parse a JSON result
 * string, read its transStatus field and look the value up in a code map filled once at class
 * load. Only SUCC counts as success and only FAIL as failure. A missing or unreadable status
 * counts as failed, not successful.
 */
package com.zaltedex.express.smc.enums;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 交易状态
 */
public enum TransStatus {
    PROCESSING("00","等待付款中"),
    SUCC("01","付款成功"),
    FAIL("02","付款失败"),
    TIMEOUT("03","过期"),
    CANELSUCC("04","撤销成功"),
    REFUNDPROCESSING("05","退款中"),
    REFUNDSUCC("06","退款成功"),
    REFUNDFAIL("07","退款失败"),
    PARTREFUNDSUCCESS("08","部分退款成功");

    private static final String RETURN_KEY_TRANS_STATUS = "transStatus";
    /**
     * 交易状态 map
     */
    private static Map<String,TransStatus> map = new HashMap<String,TransStatus>();

    static {
        for (TransStatus tradeStatus:TransStatus.values()){
            // Keys are the two-digit codes, such as "01" for SUCC; lookup is an exact string
            // match, so "1" finds nothing.
            map.put(tradeStatus.code, tradeStatus);
        }
    }

    private String code;

    private String desc;

    public static boolean isSuccess(String resultString){
        TransStatus transStatus = getTransStatus(resultString);
        if(transStatus != null) {
            return transStatus.isSuccess();
        }
        return false;
    }

    public static boolean isFailed(String resultString){
        // For {"transStatus":"03"} this gives false, because TIMEOUT is not FAIL. For an empty
        // string, malformed JSON or an unknown code it gives true.
        TransStatus transStatus = getTransStatus(resultString);
        if(transStatus != null) {
            return transStatus.isFailed();
        }
        return true;
    }

    /**
     * 从结果字符串中获取交易状态;
     * @param resultString
     * @return
     */
    private static TransStatus getTransStatus(String resultString){
        TransStatus transStatus = null;
        try {
            if (resultString == null || "".equals(resultString)) {
                return transStatus;
            }
            JSONObject resultJson = new JSONObject(resultString);
            String trasStatusCode = resultJson.optString(RETURN_KEY_TRANS_STATUS,null);
            if (trasStatusCode != null) {
                transStatus = getByCode(trasStatusCode);
            }
        }catch (JSONException ex){
            //json转化失败
        }
        // Null when the input is null or empty, is malformed JSON, lacks transStatus, or holds an
        // unknown code.
        return transStatus;
    }

    public static TransStatus getByCode(String status) {
        return map.get(status);
    }

    private boolean isFailed() {
        return FAIL == this;
    }

    private boolean isSuccess() {
        return SUCC == this;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        // The map keeps the code read at class load, so after setCode, getByCode still finds this
        // constant by its old code.
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    TransStatus(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
