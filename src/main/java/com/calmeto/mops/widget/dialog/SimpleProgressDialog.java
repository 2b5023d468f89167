package com.calmeto.mops.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The one loading dialog shared by all screens and requests.
 */
public class SimpleProgressDialog {

    /**
     * Only one dialog exists at a time: each show replaces it and dismiss sets it back to null.
     */
    private static CustomProgressDialog dialog;

    /**
     * Shows a loading dialog that cannot be cancelled.
     */
    public static void show(Context context) {
        show(context, false, null);
    }

    /**
     * Shows a cancelable loading dialog; cancelling calls the listener.
     */
    public static void show(Context context, DialogInterface.OnCancelListener listener) {
        show(context, true, listener);
    }

    private static void show(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        // Replaces any dialog still showing, so they never stack.
        dismiss();
        dialog = CustomProgressDialog.createDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(cancelable);
        // Touches outside never cancel it; when cancelable, only the back key does, and that calls
        // the listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(listener);
        dialog.show();
    }

    /**
     * Closes the shared dialog; safe when none is showing or its activity is gone.
     */
    public static void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so the next show starts fresh and a dead dialog is
            // never dismissed again.
            dialog = null;
        }
    }
}
