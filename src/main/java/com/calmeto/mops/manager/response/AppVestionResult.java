/*
 * Version-check reply; isAppUpdata and isQuestionUpdata just return the two flags, and appUrl
 * holds a link string.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;

public class AppVestionResult implements Serializable {
	public boolean Is_AppUpdate;
	public boolean Is_QuestionUpdate;
	public String appUrl;

	public boolean isAppUpdata() {
		return Is_AppUpdate;
	}
	public boolean isQuestionUpdata(){
		return Is_QuestionUpdate;
	}
}
