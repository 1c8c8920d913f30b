/*
 * Shortcuts over Util.getIdByName for the "layout" and "id" resource types.
 */
package com.zaltedex.express.smc.utils;

import android.content.Context;

import com.cydator.sdk.gamehelper.widget.Util;

/**
 * Finds the cashier's resources by name.
 */
public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return Util.getIdByName(context, "layout", name);
    }

    public static int getId(Context context, String name) {
        return Util.getIdByName(context, "id", name);
    }
}
