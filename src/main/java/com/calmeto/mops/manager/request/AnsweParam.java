/*
 * Request fields naming the user, exam category key and paper, plus a subject ID for chapter
 * exams.
 */
package com.calmeto.mops.manager.request;

import java.io.Serializable;

public class AnsweParam extends BaseParam implements Serializable {
	public String userID;//用户ID
	public String App_key;//考试类别KEY
	public String paperID;//试卷ID，0
	public String examsubjectID;//如果是章节考试，此处必须要传科目ID！其它值为“”
}
