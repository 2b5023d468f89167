/*
 * Loads one T_QuestionGroup row by oid into a QuestionGroup bean, or returns null when no row has
 * that oid. Only the first matching row is read, and its oid is stored lower-cased.
 */
package com.calmeto.mops.manager.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.QuestionGroup;

public class QuestionGroupDAO {
	public String TAB_TNAME = "T_QuestionGroup";
	public String oidkey="oid";
	public String sTitle = "sTitle";
	public String uQuestionType="uQuestionType";
	public String iState = "iState";// 状态位
	
	public QuestionGroup getQuestionGroupDetail(String oid) {
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		String sql = "select * from " + TAB_TNAME +" where "+oidkey+"=?" ;
		String[] args = {oid};

		Cursor cursor = db.rawQuery(sql, args);
		QuestionGroup obj = null;
		if (cursor.moveToFirst()) {
			obj = new QuestionGroup();
			obj.oid=cursor.getString(cursor.getColumnIndex(oidkey));
			// The oid is kept lower-case whatever case the table holds, as QuestionTypeDAO also
			// does for type oids, so a stored "AB" comes back as "ab".
			obj.oid = obj.oid.toLowerCase();
			obj.sTitle = cursor.getString(cursor.getColumnIndex(sTitle));
			obj.uQuestionType=cursor.getString(cursor.getColumnIndex(uQuestionType));
			obj.iState = cursor.getString(cursor.getColumnIndex(iState));
		}
		cursor.close();
		DBManager.getInstance().closeDatabase();
		return obj;
	}
	
}
