package com.calmeto.mops.utils.netutil;

/**
 * http 配置
 * <p/>
 */
public class HttpConfig {

    /**
     * 成功
     */
    public static final String CODE_SUCCESS = "0";
    /**
     * 失败
     */
    public static final String CODE_ERROR = "1";
    /**
     * 下线
     */
    public static final String CODE_OFFLINE = "2";

    /**
     * 需要补充token
     */
    public static final String CODE_AGAIN = "3";
}
