/*
 * Keeps app-wide values as static fields: server and data error texts, storage key names,
 * question-type codes as strings and as ints, logging switches, and a lookup from an int question
 * type to its display title. Most fields are not final, so any code can reassign them at runtime,
 * and every later reader sees the new value.
 */
package com.calmeto.mops.common;

/**
 * 项目变量管理
 */
public class AppConfig {
    /**
     * 启动页执行登录结果
     */
    public static String CONNECTION_MSG;

    /**
     * 网络出错信息提示
     */
    public static String CONNECTION_SERVER_ERROR_MSG = "服务异常";

    /**
     * 网络出错信息提示
     */
    public static String CONNECTION_JSONDATA_ERROR_MSG = "数据异常";
    /**
     * 解析归属机构键
     */
    public static String ORG_CODE = "ORG_CODE";

    /**
     * 解析归属机构键
     */
    public static String ORG_NAME = "ORG_NAME";
    /**
     * 解析归属用户名键
     */
    public static String USER_NAME = "USER_NAME";

    /**
     * 保存用户信息
     */
    public static String KUSER_INFO = "USER_INFO";

    /**
     * These text question-type codes are separate from the SUBJECT_* ints below, and
     * getSubjectTitle does not accept them.
     */
    public static String TYPE_DAN = "singleChoose";

    public static String TYPE_DUO = "multiSelect";

    public static String TYPE_JSFX = "analysis";

    public static String TYPE_FL = "joumal";

    public static String TYPE_JS = "fill";

    public static String TYPE_PD = "judgement";

    public static String TYPE_SWCZ = "operation";

    public static String TYPE_BDXXZ = "itemSelect";

    public static String TYPE_ALFX = "caseAnalysis";

    public static String TYPE_BB = "report";

    public static String TYPE = "TYPE";

    /**
     * TYPE_1 to TYPE_3 are digit Strings, so they must be compared with equals and cannot be
     * matched directly against the int SUBJECT_* constants.
     */
    public static String TYPE_1 = "1";

    public static String TYPE_2 = "2";

    public static String TYPE_3 = "3";

    public static final int ACTIVITY_RESULT = 11;

    //  题型 1.单选题；2.多选题；3.计算分析题；4.案例分析题；5.实务操作题；6.判断
    public static final int SUBJECT_DAN = 1;

    public static final int SUBJECT_DUO = 2;

    public static final int SUBJECT_JIFX = 3;

    public static final int SUBJECT_ALFX = 4;

    public static final int SUBJECT_SWCZ = 5;

    public static final int SUBJECT_PD = 6;

    /**
     * Picks a title by switching on a SUBJECT_* value; for example, 4 yields the case-analysis
     * title, while 0, 7 or any other unmatched number returns the empty string, never null.
     */
    public static String getSubjectTitle(int type) {
        String title = "";
        switch (type) {
            case SUBJECT_DAN:
                title = "单选题";
                break;
            case SUBJECT_DUO:
                title = "多选题";
                break;
            case SUBJECT_JIFX:
                title = "计算分析题";
                break;
            case SUBJECT_ALFX:
                title = "案例分析题";
                break;
            case SUBJECT_SWCZ:
                title = "实务操作题";
                break;
            case SUBJECT_PD:
                title = "判断题";
                break;
        }
        return title;
    }

    /**
     * loag打印键值
     */
    public static String LOG_TAG = "apos";
    /**
     * logcat日志是否打开
     */
    public static boolean DEBUG = true;

}
