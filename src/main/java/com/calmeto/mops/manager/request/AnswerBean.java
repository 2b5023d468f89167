/*
 * One answered question: its number, ID, the answer given, an error flag and a score kept as text.
 */
package com.calmeto.mops.manager.request;

import java.io.Serializable;

public class AnswerBean implements Serializable {
    public int qid;//			题号
    public String qguid; //			题ID
    public String answer;//			答案
    public int iserror;// 是否做错
    public String score; // 分数
}
