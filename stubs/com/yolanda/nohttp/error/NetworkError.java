/* Stand-in for NoHttp (com.yolanda.nohttp), which is not served: only the members this app calls. */
package com.yolanda.nohttp.error;

/**
 * Failure handed to OnResponseListener.onFailed when the connection failed (refused, reset, no network).
 */
public class NetworkError extends Exception {

    public NetworkError() {
    }

    public NetworkError(String message) {
        super(message);
    }
}
