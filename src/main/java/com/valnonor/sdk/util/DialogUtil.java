/*
 * Closes the shared loading box by delegating to LoadingDialog.dismiss, which does nothing when no
 * box is showing.
 */
package com.valnonor.sdk.util;

/**
 * 关闭共用的加载框
 */
public class DialogUtil {
    public static void dismiss() {
        LoadingDialog.dismiss();
    }
}
