/*
 * Defines one cache key string constant, whose value equals its name.
 */
package com.calmeto.mops.utils.netutil;

public class CacheKey {
    /**
     * 首页数据缓存KEY
     */
    public static final String CACHE_KEY_HOME_DATA = "CACHE_KEY_HOME_DATA";
}
