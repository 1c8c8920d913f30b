/*
 * Keeps at most one SDK loading box in a static field. show always dismisses the previous box
 * before creating a new one. dismiss and hideLoading close the current box, and DialogUtil.dismiss
 * leads here as well.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.widget.TextView;

/**
 * SDK 共用的一个加载框
 */
public class LoadingDialog {
    /**
     * This field holds the box currently showing, or null when none is.
     */
    private static com.valnonor.sdk.view.LoadingDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        dialog = new com.valnonor.sdk.view.LoadingDialog(context);
        dialog.setCancelable(false);
        dialog.show();
        // The message view is looked up only after show(), because a Dialog builds its content
        // when first shown. A missing view leaves the default text in place.
        TextView text = (TextView) dialog.findViewById(MResource.getIdByName(context, "id", "tv_loading_msg"));
        if (text != null) text.setText(message);
    }

    public static void dismiss() {
        if (dialog != null) {
            // The field is cleared before dismiss() is called, so a nested call that comes back
            // here sees null and does nothing.
            com.valnonor.sdk.view.LoadingDialog shown = dialog;
            dialog = null;
            if (shown.isShowing()) shown.dismiss();
        }
    }

    public static void hideLoading() {
        dismiss();
    }
}
