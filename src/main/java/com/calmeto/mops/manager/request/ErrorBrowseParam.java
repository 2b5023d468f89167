package com.calmeto.mops.manager.request;

/**
 * Error browsing filter; opType is a string code, 0 batch, 1 collection, 2 sequence.
 */
public class ErrorBrowseParam extends BaseParam  {

	public String userID;// 用户ID
	public String subID;// 科目ID
	public String zhangID;// 章节ID
	public String jieID;// 节ID
	public String opType;// 0批，1收藏，2顺序
	public String App_key;// App 应用标示

}
