/*
 * Task list nested one level deeper, inside ModelList wrappers.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskListResult implements Serializable {
	/**
	 * 任务列表
	 */
	public ArrayList<ModelList> taskList;

	/**
	 * Reads only the first wrapper; a null or empty taskList throws before any model is returned.
	 */
	public ArrayList<Model> getTaskList() {
		return taskList.get(0).model;
	}

	public class ModelList {
		public ArrayList<Model> model;
	}

	public class Model {
		public String TaskInfoID, content, Publisher, CompleteTtime;
	}

}
