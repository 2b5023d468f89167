/* Stand-in for NoHttp (com.yolanda.nohttp), which is not served: only the members this app calls. */
package com.yolanda.nohttp.error;

/**
 * Failure handed to OnResponseListener.onFailed when the host name could not be resolved.
 */
public class UnKnownHostError extends Exception {

    public UnKnownHostError() {
    }

    public UnKnownHostError(String message) {
        super(message);
    }
}
