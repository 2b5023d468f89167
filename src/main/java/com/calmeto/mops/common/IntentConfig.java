/*
 * Holds the key under which a screen title is passed between activities.
 */
package com.calmeto.mops.common;

/**
 * 页面切换传参参数
 */
public class IntentConfig {
    public static final String ACTIVITY_TITLE = "ACTIVITY_TITLE";
}
