/*
 * Flat task list; each Model, a non-static inner class, holds an ID, content, publisher and
 * completion time.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectTaskResult implements Serializable {
	/**
	 * 任务列表
	 */
	public ArrayList<Model> taskList;

	public class Model {
		public String TaskInfoID, content, Publisher, CompleteTtime;
	}

}
