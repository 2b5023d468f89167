package com.calmeto.mops.utils.netutil;

import com.yolanda.nohttp.Response;

/**
 * <p>请求结果监听.</p>
 */
public interface NoHttpListener<T> {

    /**
     * 请求成功.
     *
     * @param what     what.
     * @param response response.
     */
    void onSucceed(int what, Response<T> response);

    /**
     * 请求失败
     *
     * @param tag               标签
     * @param responseCode      服务器响应码
     * @param networkMillis     请求花费的时间，毫秒
     */
    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

}
