/*
 * Turns a Base64 string back into the UTF-8 text it encodes. A null input returns null, and
 * malformed Base64 makes Base64.decode throw IllegalArgumentException.
 */
package com.valnonor.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 游戏盒子回传的账号与密码: UTF-8 文本的 Base64
 */
public class CodecUtil {
    public static String decode(String encoded) {
        if (encoded == null) return null;
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
