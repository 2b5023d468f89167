/*
 * Exam-type list; TypeBean, a non-static inner class, holds each type's database URL, size, use
 * flag and end time.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeQuestionResult implements Serializable {
	public ArrayList<TypeBean> ExmTypelist;

	public class TypeBean implements Serializable {
		public String Oid;
		public String Name;
		public String DBDownloadURL;
		public String DBIsUse;
		public String DBSize;
		public String DBEndTime;
	}
}
