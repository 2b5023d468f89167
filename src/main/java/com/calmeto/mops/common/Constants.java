/*
 * Two string constants that name the app version and question-bank version entries.
 */
package com.calmeto.mops.common;

/**
 * 项目变量管理
 */
public class Constants {
    public static final String APP_VESTION = "app_vestion";

    public static final String QUESTION_VESTION = "app_question_vestion";

}
