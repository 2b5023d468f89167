/*
 * Collection request; questionID may hold several IDs joined by ^, and isAll chooses whether to
 * collect the whole batch.
 */
package com.calmeto.mops.manager.request;

import java.io.Serializable;

public class CollectionParam extends BaseParam implements Serializable {

	public String userID;// 用户ID
	public String App_key;// 应用KEY
	public String questionID;// 题目ID,多个题目时，用^分割
	public String subID;// 所属科目 ID
	public String PaperUserId;
	public String isAll;// 是否收藏本批全部：1是，0否*
}
