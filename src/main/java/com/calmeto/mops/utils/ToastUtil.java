package com.calmeto.mops.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. A new toast replaces the one still showing instead of queueing behind it.
 */
public class ToastUtil {

    private static Toast toast;

    /**
     * Ignores a null or empty message (callers often pass a server's errMsg).
     */
    public static void show(Context context, String msg) {
        if (msg == null || msg.length() == 0) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the static field from holding on to an Activity after it
        // closes.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }
}
