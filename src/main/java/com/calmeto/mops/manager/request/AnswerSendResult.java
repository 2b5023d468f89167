package com.calmeto.mops.manager.request;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Exam submission; Type and opType are numeric codes whose meanings are listed beside them.
 */
public class AnswerSendResult extends BaseParam implements Serializable {
    public String userID;//用户ID
    public String App_key;//考试类别KEY
    public String BatID;//本地考试批次号
    public String PaperInfoID;//试卷ID
    public double Score;//分数
    public String UseTime;//所用时间
    public int Type; //提交成绩类型，模拟：1 精选：2 章节 5
    public String PaperUserId;//答卷用户协议ID
    public int opType; //交卷操作类型 1 正常结束交卷 2 中途放弃交卷
    /**
     * Only wrongly answered questions are expected here.
     */
    public ArrayList<AnswerBean> QtList; //对象集合-答错显示
}
