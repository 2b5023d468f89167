package com.calmeto.mops.utils.netutil;

import com.calmeto.mops.manager.model.base.BaseResp;

/**
 * http 请求结果 回调
 * <p/>
 */
public interface HttpListener {

    /**
     * 请求成功
     *
     * @param what
     * @param response HttpResp
     */
    public void onSucceed(int what, BaseResp response);

    /**
     * 请求失败
     *
     * @param what
     * @param errorMsg
     */
    public void onFailed(int what, String errorMsg);

}
