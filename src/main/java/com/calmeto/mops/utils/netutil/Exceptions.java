package com.calmeto.mops.utils.netutil;

/**
 * 网络请求失败时给用户的提示
 */
public class Exceptions {
    /**
     * 客户端错误（HTTP 4xx）
     */
    public static final String ERROR_400_MSG = "请求错误，请稍后重试";
    /**
     * 服务器错误（HTTP 5xx）
     */
    public static final String ERROR_500_MSG = "服务器错误，请稍后重试";
    /**
     * 网络不好或请求超时
     */
    public static final String ERROR_TIMEOUT_MSG = "网络连接失败或超时，请检查网络后重试";
    /**
     * 找不到服务器
     */
    public static final String ERROR_NOT_SERVER_MSG = "找不到服务器，请检查网络设置";
    /**
     * 其他错误
     */
    public static final String ERROR_UNKNOWN_MSG = "未知错误，请稍后重试";
}
