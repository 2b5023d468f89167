package com.calmeto.mops.manager.request;

/**
 * Search and paging filter for errors and collections; pageIndex and size default to zero.
 */
public class MyErrorColParam extends BaseParam{

	public String userID;// 用户ID
	public String App_key;// App 应用标示
	public String content;// 搜索内容
	public String subID;// 科目ID
	public String zhangID;// 章ID
	public String classID;// 班级ID
	public String subjectID;
	public String orgID;// 机构ID
	public String removeCount;
	public String valid;
	public int pageIndex;
	public int size;
}
