/*
 * Fills the identifier, system version and model once at construction from Build; the identifier
 * starts as Build.SERIAL.
 */
package com.valnonor.sdk.domain;

import android.os.Build;

import com.valnonor.sdk.ValnonorSDKAppService;

/**
 * 设备信息: imeil 为设备标识, deviceinfo 为系统版本, device 为机型
 */
public class DeviceMsg {
    public String imeil;
    public String deviceinfo;
    public String device;

    public DeviceMsg() {
        imeil = Build.SERIAL;
        // With an app context set, Settings.Secure ANDROID_ID replaces the serial.
        if (ValnonorSDKAppService.appContext != null) {
            imeil = android.provider.Settings.Secure.getString(
                    ValnonorSDKAppService.appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        deviceinfo = "Android " + Build.VERSION.RELEASE;
        device = Build.MODEL;
    }
}
