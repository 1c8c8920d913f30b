/*
 * Builds the WindowManager layout parameters for the floating button and for a bottom strip. Both
 * builders set a non-focusable, app-level, translucent RGBA window and then call hookParams, which
 * turns off the window move animation through reflection.
 */
package com.cydator.sdk.gamehelper.widget.floater;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cydator.sdk.gamehelper.SpUtil;
import com.cydator.sdk.gamehelper.widget.DensityUtil;

import java.lang.reflect.Field;

public class FloaterUtil {

    static WindowManager.LayoutParams createFloaterLayoutParams(Context context, PluginFloater mFloater) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // FLAG_NOT_FOCUSABLE lets key input keep going to the game window underneath, while the
        // floater still gets touches.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;


        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        // Starts at the position saved by SpUtil, which FloaterView writes after each snap. A
        // reopened floater therefore appears where it last came to rest.
        params.x = SpUtil.getFloatingX();
        params.y = SpUtil.getFloatingY();
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner, which is how
        // FloaterView measures edge distances.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = DensityUtil.dip2px(44);
        hookParams(params);
        return params;
    }

    /**
     * Builds a strip as wide as the screen and 80 dp high at the bottom, so mScreenWidth must be
     * computed before this runs.
     */
    static WindowManager.LayoutParams createHiddenLayoutParams(PluginFloater mFloater) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.BOTTOM;
        params.width = mFloater.mScreenWidth;
        params.height = DensityUtil.dip2px(80);
        hookParams(params);
        return params;
    }

    // Disables the window move animation through the hidden privateFlags field
    private static void hookParams(WindowManager.LayoutParams params) {
        try {
            Class layoutParamsClazz = Class.forName("android.view.WindowManager$LayoutParams");
            Field field = layoutParamsClazz.getField("privateFlags");
            // The constant is static, so getInt ignores the params argument. Any missing field or
            // access failure is caught and printed, and the params are returned without this flag.
            int PRIVATE_FLAG_NO_MOVE_ANIMATION = layoutParamsClazz.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION").getInt(params);
            field.setInt(params, field.getInt(params) | PRIVATE_FLAG_NO_MOVE_ANIMATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
