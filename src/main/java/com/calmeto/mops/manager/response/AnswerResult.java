/*
 * Answer-sheet result that splits the questions in two: correct ones listed only by qguid through
 * QuIdResult, and wrong ones as full AnswerBean records with answer and score.
 */
package com.calmeto.mops.manager.response;

import com.calmeto.mops.manager.request.AnswerBean;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerResult implements Serializable {
	public String currIndexID;// 如果是模拟时有该字段，它的值表示当前交卷的模拟套数ID
	public String classID;// 前台页面关键字段，不能为空，因为它是我方服务端所需
	public String orgID;
	public String paperUserId;
	public ArrayList<QuIdResult> sList;// 对象集合-所有答对题目
	public ArrayList<AnswerBean> qtList;// 对象集合-所有答错题目
	public int opType;
	public String UseTime;
}
