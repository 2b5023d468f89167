/*
 * Per-question record for error browsing: the stored answer, error and right counts, and flags for
 * collection and error.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;

public class MyErrorBrowseBean implements Serializable {
	public String Answer;
	public int ErrorNum;
	public int IndexID;
	public int IsCollection;
	public int IsError;
	public String QuestionID;
	public String QuestionType;
	public String uQuestionType;
	public int rightNum;
}
