/*
 * Returns every T_QuestionType row as a QuestionType bean with its oid lower-cased, and an empty
 * list when the table has no rows. The column-name fields are the keys used to read each cursor
 * column, so they must match the table's column names.
 */
package com.calmeto.mops.manager.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.QuestionType;

import java.util.ArrayList;

public class QuestionTypeDAO {

	public String TAB_TNAME = "T_QuestionType";
	public String oid = "oid";
	public String sName = "sName";
	public String sDescription = "sDescription";

	public ArrayList<QuestionType> getAllTypes() {
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		String sql = "select * from " + TAB_TNAME ;
		Cursor cursor = db.rawQuery(sql,null);
		ArrayList<QuestionType> types = null;
		if (cursor != null) {
			types = new ArrayList<QuestionType>();
			while (cursor.moveToNext()) {
				QuestionType obj = new QuestionType();
				// Lower-cased here as in QuestionGroupDAO.
				obj.oid = cursor.getString(cursor.getColumnIndex(oid)).toLowerCase();
				obj.sName = cursor.getString(cursor.getColumnIndex(sName));
				obj.sDescription=cursor.getString(cursor.getColumnIndex(sDescription));
			
				types.add(obj);
			}
			cursor.close();

		}
		DBManager.getInstance().closeDatabase();
		return types;
	}

}
