/*
 * Looks up the sName of the t_ken row whose oid equals the argument, returning null when none
 * matches; if several match, only the first is read.
 */
package com.calmeto.mops.manager.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmeto.mops.manager.db.DBManager;

public class kenDAO {

	public String TAB_TNAME = "t_ken";
	public String keyoid = "oid";
	public String sName = "sName";
	public String sDescription = "sDescription";
	public String sSort = "sSort";//暂时不用

	public String getKenInfo(String oid) {
		String name=null;
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		// Only sName is selected, so the cursor holds that single column.
		String sql = "select "+sName+" from " + TAB_TNAME+" where "+keyoid+" =?";
		String args[]={oid};
		Cursor cursor = db.rawQuery(sql, args);
		if (cursor.moveToFirst()) {
			name=cursor.getString(cursor.getColumnIndex(sName));
	

		}	
		cursor.close();
		DBManager.getInstance().closeDatabase();
		return name;
	}

}
