/*
 * Holds one lazily created, process-wide NoHttp RequestQueue behind a synchronized accessor, so
 * every caller adds to and cancels from the same queue. add hands the what code, request and
 * listener straight to that queue. cancelAll cancels every queued request, not only the caller's.
 */
package com.calmeto.mops.utils.netutil;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestQueue;

/**
 * 全局唯一的请求队列
 */
public class CallServer {

    private static CallServer mInstance;

    private RequestQueue requestQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    public static synchronized CallServer getRequestInstance() {
        if (mInstance == null) {
            mInstance = new CallServer();
        }
        return mInstance;
    }

    /**
     * 添加一个请求到队列，回调在主线程
     */
    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        requestQueue.add(what, request, listener);
    }

    /**
     * 取消队列中所有请求
     */
    public void cancelAll() {
        requestQueue.cancelAll();
    }
}
