/*
 * Tracks a single progress dialog in a static field: each show dismisses the previous one before
 * creating a new one, and dismiss and getDialog act on whichever was shown last.
 */
package com.cyrovia.md5.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

    private static ProgressDialog dialog;

    public static ProgressDialog showDialog(Context context, String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(context);
        // Taps outside the dialog leave it open.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(msg);
        dialog.show();
        return dialog;
    }

    public static ProgressDialog showDialog(Context context) {
        return showDialog(context, "加载中...");
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static ProgressDialog getDialog() {
        return dialog;
    }
}
