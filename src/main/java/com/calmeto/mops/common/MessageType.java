/*
 * Integer message codes and string keys shared by senders and handlers, which tell messages apart
 * only by these values. The download-related codes are offsets from UPDATE_DOWN (1111): DOWNLOAD
 * is 1112, DOWNLOAD_NEW 1113 and CHECK_QUESTION 1114, so changing UPDATE_DOWN shifts all three.
 */
package com.calmeto.mops.common;

/**
 * handler定义消息类型
 */
public class MessageType {

    /**
     * A new code should be checked against every value in this class before it is added, since
     * handlers dispatch on the number alone.
     */
    public final static int UPDATE_CHILD = 999;

    public final static String MESSAGE_TYPE_KEY = "messageTypeKey";

    public final static int USER_LOGIN_OVER = 222;

    public static final String MESSAGE_ACTION = "messageType_msg";

    // 网络类型
    public final static int NETWORK_TYPE = 1001;

    /**
     * 更新 Tabfragment
     */
    public final static int UPDATE_FRAMENT = 444;

    /**
     * 更新 Tabfragment 小题切换
     */
    public final static int UPDATE_FRAMENT_XIAO = 11444;

    /**
     * 启动页面切换
     */
    public final static int VIEW_PURSER_FRAGMENT = 333;

    /**
     * 更新数据
     */
    public final static int UPDATE_DATA = 1024;

    /**
     * 完成配置页跳转
     */
    public final static int UPDATE_FINISH = 555;

    /**
     * 用户手机号
     */
    public final static int UPDATE_USER_PHONE = 555;

    /**
     * 更新task
     */
    public final static int UPDATE_CHECK = 666;

    /**
     * 该页是否滑动
     */
    public final static int _CHECK = 888;

    /**
     * 添加任务
     */
    public final static int UPDATE_ADDTASK = 777;


    /**
     * 发送题目
     */
    public final static int UPDATE_SEND_SUBJECT = 1000;

    /**
     * 应用更新
     */
    public final static int APP_UPDATE = 111;

    /**
     * 触发下载
     */
    public final static int UPDATE_DOWN = 1111;

    /**
     * 可下载
     */
    public final static int DOWNLOAD = UPDATE_DOWN + 1;

    /**
     * 新题库
     */
    public final static int DOWNLOAD_NEW = UPDATE_DOWN + 2;

    /**
     * 检测
     */
    public final static int CHECK_QUESTION = UPDATE_DOWN + 3;
}
