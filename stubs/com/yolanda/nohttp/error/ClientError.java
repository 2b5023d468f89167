/* Stand-in for NoHttp (com.yolanda.nohttp), which is not served: only the members this app calls. */
package com.yolanda.nohttp.error;

/**
 * Failure handed to OnResponseListener.onFailed when HTTP 4xx reply.
 */
public class ClientError extends Exception {

    public ClientError() {
    }

    public ClientError(String message) {
        super(message);
    }
}
