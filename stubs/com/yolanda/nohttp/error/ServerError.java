/* Stand-in for NoHttp (com.yolanda.nohttp), which is not served: only the members this app calls. */
package com.yolanda.nohttp.error;

/**
 * Failure handed to OnResponseListener.onFailed when HTTP 5xx reply.
 */
public class ServerError extends Exception {

    public ServerError() {
    }

    public ServerError(String message) {
        super(message);
    }
}
