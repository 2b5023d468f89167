/*
 * Writes Android log lines under one shared tag, each prefixed with a run of arrows and the caller
 * class's simple name. Every method does nothing unless DEBUG is true. DEBUG and LOG_TAG are
 * public and mutable, so changing either one affects every later call.
 */
package com.calmeto.mops.utils;

import android.util.Log;

public class MyLog {

    public static boolean DEBUG = true;
    public static String LOG_TAG = "yeepay";

    public static final void info(Class clazz, String message) {
        if (DEBUG) {
            Log.i(LOG_TAG, ">>>>>>>>>>>" + clazz.getSimpleName() + " " + message);
        }
    }

    public static final void error(Class clazz, String message, Throwable throwable) {
        if (DEBUG) {
            Log.e(LOG_TAG, ">>>>>>>>>>>" + clazz.getSimpleName() + " " + message, throwable);
        }
    }

    public static final void error(Class clazz, String message) {
        if (DEBUG) {
            Log.e(LOG_TAG, ">>>>>>>>>>>" + clazz.getSimpleName() + " " + message);
        }
    }

    public static final void debug(Class clazz, String message) {
        if (DEBUG) {
            Log.d(LOG_TAG, ">>>>>>>>>>>" + clazz.getSimpleName() + " " + message);
        }
    }

}
