/* Stand-in for NoHttp (com.yolanda.nohttp), which is not served: only the members this app calls. */
package com.yolanda.nohttp;

/**
 * Callbacks of one queued request, all on the main thread, in the order
 * onStart, then onSucceed or onFailed, then onFinish. A cancelled request gets no further callback.
 */
public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    /**
     * @param responseCode  the HTTP status, or 0 when no reply arrived
     * @param networkMillis time spent on the exchange
     */
    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

    void onFinish(int what);
}
