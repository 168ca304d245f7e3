/*
 * Keeps at most one app-wide loading dialog in a static field. show closes any previous dialog
 * before opening a new one, and dismiss closes it and clears the field, doing nothing when no
 * dialog is open.
 */
package com.selrelor.sdk.util;

import android.content.Context;

/**
 * 全局加载框
 */
public class LoadingDialog {
    private static com.selrelor.sdk.view.LoadingDialog dialog;

    public static void show(Context context, String msg) {
        dismiss();
        dialog = new com.selrelor.sdk.view.LoadingDialog(context);
        dialog.setTitle(msg);
        // Neither the back key nor a touch outside closes it, so every show needs a matching
        // dismiss call.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
