/*
 * Wraps one SharedPreferences file as a process-wide singleton that stores Strings. Every read of
 * a missing key returns "". CrashHandler saves its trace here under "crash".
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储, 没有的键读出 ""
 */
public class LocalStore {
    private static LocalStore instance;

    private final SharedPreferences preferences;

    private LocalStore(Context context) {
        // Only the first caller's context is used; contexts passed to later getInstance calls are
        // ignored.
        preferences = context.getApplicationContext().getSharedPreferences("valnonor_local_store", Context.MODE_PRIVATE);
    }

    public static synchronized LocalStore getInstance(Context context) {
        if (instance == null) instance = new LocalStore(context);
        return instance;
    }

    public void save(String key, String value) {
        // commit writes synchronously and blocks until the value is on disk.
        preferences.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String get(String key) {
        return getString(key);
    }
}
