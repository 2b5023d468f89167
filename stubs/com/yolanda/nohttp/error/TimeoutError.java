/* Stand-in for NoHttp (com.yolanda.nohttp), which is not served: only the members this app calls. */
package com.yolanda.nohttp.error;

/**
 * Failure handed to OnResponseListener.onFailed when connect or read timed out.
 */
public class TimeoutError extends Exception {

    public TimeoutError() {
    }

    public TimeoutError(String message) {
        super(message);
    }
}
