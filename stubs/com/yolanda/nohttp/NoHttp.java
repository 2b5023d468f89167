/* Stand-in for NoHttp (com.yolanda.nohttp), which is not served: only the members this app calls. */
package com.yolanda.nohttp;

import android.app.Application;

/**
 * Entry point: creates request queues and requests.
 */
public class NoHttp {

    private NoHttp() {
    }

    /**
     * Called once from Application.onCreate. This stand-in keeps no global state, so there is
     * nothing to set up.
     */
    public static void init(Application application) {
    }

    /**
     * A new queue running its requests on its own worker threads.
     */
    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    /**
     * A request whose result is the reply body as text.
     */
    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }
}
