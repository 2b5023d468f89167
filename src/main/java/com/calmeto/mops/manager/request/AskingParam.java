package com.calmeto.mops.manager.request;

/**
 * Question-asking request keyed by app, user and question.
 */
public class AskingParam extends BaseParam {
	public String App_key;//应用KEY
	public String userID;//用户ID
	public String questionID;//题目ID
	public String askContent;//提问内容
	public String askingID;//提问ID
}
