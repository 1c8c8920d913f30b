/*
 * Static helpers that look up resource ids by name in the app's own package and read display pixel
 * sizes from the system Resources.
 */
package com.cydator.sdk.gamehelper.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.cydator.sdk.gamehelper.GameHelper;

public class Util {
    /**
     * Returns 0 when the resources or package name are missing, when the lookup throws, or when
     * getIdentifier finds no match.
     */
    public static int getIdByName(Context context, String type, String resName) {
        Resources res = context.getResources();
        String name = context.getPackageName();
        int id = 0;
        if (res == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        try {
            id = res.getIdentifier(resName, type, name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Adds a color suffix chosen by the GameHelper template before the lookup; any other template
     * gets "_blue". For example, "icon" with GREEN looks up "icon_green".
     */
    public static int getIdByNameByTemplate(Context context, String type, String resName) {
        Resources res = context.getResources();
        String name = context.getPackageName();
        int id = 0;
        switch (GameHelper.getInstance().template) {
            case GREEN:
                resName = resName + "_green";
                break;
            case YELLOW:
                resName = resName + "_yellow";
                break;
            case ORANGE:
                resName = resName + "_orange";
                break;
            default:
                resName = resName + "_blue";
                break;
        }
        if (res == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        try {
            id = res.getIdentifier(resName, type, name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Reads system display metrics rather than a window's, so the values do not depend on any
     * Activity.
     */
    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
