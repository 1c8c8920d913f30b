/*
 * Builds a JSONObject of device facts, using one singleton bound to the application context. The
 * screen size is always included. Telephony and Wi-Fi values are read in separate try blocks, so a
 * denied permission in one group does not drop the other. put() skips null values, so a missing
 * fact leaves its key absent rather than storing null.
 */
package com.zaltedex.express.smc.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts sent with an order, under the keys Constants names. A fact that the device
 * withholds (no permission, no SIM) is left out.
 */
public class MobileHelper {
    private static MobileHelper instance;

    private final Context context;

    private MobileHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MobileHelper getInstance(Context context) {
        if (instance == null) instance = new MobileHelper(context);
        return instance;
    }

    public JSONObject getDeviceInfoJSON() {
        JSONObject info = new JSONObject();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The resolution is written as width*height in pixels, e.g. "1080*1920".
        put(info, Constants.KEY_PREF_RESOLUTION, metrics.widthPixels + "*" + metrics.heightPixels);
        // If one telephony call throws SecurityException, the calls after it in this block are
        // skipped too. For example, a failing getDeviceId also drops the IMSI and the phone
        // number.
        try {
            put(info, Constants.KEY_PREF_IMEI, telephony.getDeviceId());
            put(info, Constants.KEY_PREF_IMSI1, telephony.getSubscriberId());
            put(info, Constants.KEY_PREF_PHONENO1, telephony.getLine1Number());
        } catch (SecurityException e) {
            LogUtil.w("MobileHelper", e);
        }
        // The MAC address has its own try block, so a telephony failure above does not prevent
        // reading it.
        try {
            put(info, Constants.KEY_PREF_WIFIMAC, wifi.getConnectionInfo().getMacAddress());
        } catch (SecurityException e) {
            LogUtil.w("MobileHelper", e);
        }
        return info;
    }

    private static void put(JSONObject info, String key, String value) {
        try {
            if (value != null) info.put(key, value);
        } catch (JSONException e) {
            LogUtil.w("MobileHelper", e);
        }
    }
}
