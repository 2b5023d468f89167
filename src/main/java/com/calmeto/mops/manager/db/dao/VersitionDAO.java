/*
 * Reads the sVersion value from the first row of T_TKVersions and returns an empty string when the
 * table has no rows. Any other rows are ignored, and since no ordering is applied, which row
 * counts as first is up to SQLite.
 */
package com.calmeto.mops.manager.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmeto.mops.manager.db.DBManager;

public class VersitionDAO extends BaseDao {

	public String TAB_TNAME = "T_TKVersions";
	public String sVersion = "sVersion";

	public String getSubjectVesition() {
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		String sql = "select " + sVersion + " from " + TAB_TNAME;
		Cursor cursor = db.rawQuery(sql, null);
		String vesition = "";
		if (cursor.moveToFirst()) {		
			vesition = cursor.getString(cursor.getColumnIndex(sVersion));
		}
		cursor.close();
		DBManager.getInstance().closeDatabase();
		return vesition;
	}

}
