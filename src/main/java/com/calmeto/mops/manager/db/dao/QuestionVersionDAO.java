/*
 * Lists T_QuestionVersion rows as QuestionVersion beans, either all rows or only those for one
 * exam. The exam id picks between a parameterised select and an unfiltered query, and both paths
 * feed the same mapping loop before the database is closed through DBManager.
 */
package com.calmeto.mops.manager.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.QuestionVersion;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.Utils;

import java.util.ArrayList;

public class QuestionVersionDAO {

	public String TAB_TNAME = "T_QuestionVersion";
	public String oid ="oid";
	public String sVersion = "sVersion";
	public String sName = "sName";
	public String sDescription = "sDescription";	
	public String examID = "examID";

	/**
	 * examId restricts rows to those whose examID column equals it; when Utils.isNull reports it
	 * as null, every row is returned instead.
	 */
	public ArrayList<QuestionVersion> getQuestionList(String examId) {
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		MyLog.error(this.getClass(), "examId:" + examId);
		Cursor cursor;
		if (!Utils.isNull(examId)) {
			String[] arg = {examId};
			String sql = "select * from " + TAB_TNAME+" where "+examID+"=?";
			 cursor = db.rawQuery(sql, arg);
		} else {
			 // All columns with no selection, grouping or ordering, so rows come back in whatever
			 // order SQLite yields them.
			 cursor = db.query(TAB_TNAME, null, null,
					null, null, null, null);
		}

		ArrayList<QuestionVersion> list = null;

		if (!Utils.isNull(cursor)) {
			list = new ArrayList<QuestionVersion>();
			while (cursor.moveToNext()) {
				QuestionVersion ver=new QuestionVersion();
				ver.oid=cursor.getString(cursor.getColumnIndex(oid));
				ver.sVersion=cursor.getString(cursor.getColumnIndex(sVersion));
				ver.sName=cursor.getString(cursor.getColumnIndex(sName));
				ver.sDescription=cursor.getString(cursor.getColumnIndex(sDescription));
				ver.examID=cursor.getString(cursor.getColumnIndex(examID));//考试ID
				list.add(ver);

			}
			cursor.close();

		}
		DBManager.getInstance().closeDatabase();
		return list;
	}
}
