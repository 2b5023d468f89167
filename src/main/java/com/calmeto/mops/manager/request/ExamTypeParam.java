/*
 * Request carrying a user, an app key and a new exam type ID.
 */
package com.calmeto.mops.manager.request;

public class ExamTypeParam extends BaseParam {
	public String userID;
	public String App_key;
	public String newExamTypeID;
}
