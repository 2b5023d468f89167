/*
 * Serializable holder with the same ID, question, answer and status fields as AskingModel, but
 * without the asking time.
 */
package com.calmeto.mops.manager.response.asking;

import java.io.Serializable;

public class MyAskingBean implements Serializable {

    /**
     * 问题ID
     */
    public String AnsQuesID;
    /**
     * 提问
     */
    public String QuesContent;
    /**
     * 回答
     */
    public String AnsContent;
    /**
     * 状态
     */
    public String Status;
}
