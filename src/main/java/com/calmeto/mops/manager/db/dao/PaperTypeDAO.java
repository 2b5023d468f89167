/*
 * Holds only the name of the paper type table and two of its column names, and runs no queries.
 */
package com.calmeto.mops.manager.db.dao;

public class PaperTypeDAO {

	public String TAB_TNAME = "t_papertype";
	
	public String typeId = "typeId";
	public String typeName = "typeName";
	
}
