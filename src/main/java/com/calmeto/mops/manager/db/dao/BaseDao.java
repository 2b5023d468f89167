/*
 * Holds the sStatus text that PaperInfoDAO queries require rows to match.
 */
package com.calmeto.mops.manager.db.dao;

public class BaseDao {

	public String TAG_STATUS = "已启用";
}
