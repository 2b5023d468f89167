/* Stand-in for NoHttp (com.yolanda.nohttp), which is not served: only the members this app calls. */
package com.yolanda.nohttp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: URL, method, query parameters and an optional body.
 * The subclass turns the reply body into the result type.
 */
public abstract class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private String body;
    private String contentType;
    private volatile boolean canceled;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Adds a query parameter; it is URL-encoded (UTF-8) onto the URL whatever the method.
     */
    public void add(String key, String value) {
        params.put(key, value);
    }

    /**
     * Sets the text sent as the request body (POST).
     */
    public void setRequestBody(String body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    /**
     * Cancels the request: if it has not started it never runs, and no further callback is
     * delivered for it. The argument is not used.
     */
    public void cancel(boolean cancel) {
        canceled = true;
    }

    boolean isCanceled() {
        return canceled;
    }

    String url() {
        return url;
    }

    RequestMethod getRequestMethod() {
        return method;
    }

    Map<String, String> getParams() {
        return params;
    }

    String getBody() {
        return body;
    }

    String getContentType() {
        return contentType;
    }

    /**
     * Turns the reply body text into the result handed to onSucceed.
     */
    protected abstract T parseResponse(String body);
}
