/*
 * Looks up a resource id by type and name through Util.getIdByName, e.g. type "id" and name
 * "tv_loading_msg", as LoadingDialog does.
 */
package com.valnonor.sdk.util;

import android.content.Context;

import com.cydator.sdk.gamehelper.widget.Util;

/**
 * 按名字查找资源 id
 */
public class MResource {
    public static int getIdByName(Context context, String type, String name) {
        return Util.getIdByName(context, type, name);
    }
}
