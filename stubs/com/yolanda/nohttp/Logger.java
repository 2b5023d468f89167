/* Stand-in for NoHttp (com.yolanda.nohttp), which is not served: only the members this app calls. */
package com.yolanda.nohttp;

import android.util.Log;

/**
 * Log switch of the library: when debug is on, the queue logs each request's outcome.
 */
public class Logger {

    private static volatile String tag = "NoHttp";
    private static volatile boolean debug;

    private Logger() {
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    static void d(String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
