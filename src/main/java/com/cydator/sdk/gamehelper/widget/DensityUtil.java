/*
 * Converts dp to whole pixels with the system-wide display density, rounding to nearest: 10 dp at
 * density 2.75 gives 27.5 + 0.5 = 28.
 */
package com.cydator.sdk.gamehelper.widget;

import android.content.res.Resources;

/**
 * dp to px with the system display metrics, as Util.screenWidth() reads them, so no Context is
 * needed.
 */
public class DensityUtil {
    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
