/*
 * Reads chapter rows from T_Chapter with raw SQL and maps each cursor row into a ChapterInfoBean
 * by column name. getAllChapterInfo joins T_QuestionVersion to pick the top-level chapters of one
 * exam, and getAllZhang lists the children of one parent chapter. Both pass their SQL and
 * arguments to findSql. findSql takes the shared database from the DBManager singleton, and
 * setChapter fills the list and closes the cursor.
 */
package com.calmeto.mops.manager.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.ChapterInfoBean;
import com.calmeto.mops.utils.Utils;

import java.util.ArrayList;

public class ChapterInfoDAO {

	/**
	 * The table name and column names, used both to build the SQL and to look up cursor columns in
	 * setChapter.
	 */
	public String TAB_TNAME = "T_Chapter";
	public String oid = "oid";
	public String id = "id";
	public String sName = "sName";
	public String sDescription = "sDescription";
	public String sSubject = "sSubject";
	public String sParent = "sParent";
	public String Qvid = "Qvid";
	public String sSort = "sSort";
	
	/**
	 * 获取章
	 */
	public ArrayList<ChapterInfoBean> getAllChapterInfo(String examID) {

		// examID must be non-null, because it is trimmed before it is bound as the query argument.
		examID = examID.trim();
		// Top-level chapters are the rows with sParent = 0. The join adds the version name as
		// vName and its examID, and setChapter reads those two only when the columns are present.
		String sql = "select b.sName as vName,b.examID,a.* from "+TAB_TNAME+" a,T_QuestionVersion b WHERE a.Qvid = b.oid  AND sParent = 0 and b.examID = ? AND sParent = 0";
		String[] str = { examID };
		
		return findSql(sql, str);
	}
	
	public ArrayList<ChapterInfoBean> getAllZhang(String id) {

		// Selects the direct children of the chapter whose id is given, matching on the sParent
		// column.
		String sql = "select * from "+TAB_TNAME+" where "+sParent+"=?";
		
		String[] str = { id };

		return findSql(sql, str);
	}

	
	private ArrayList<ChapterInfoBean> findSql(String sql,String[] param){

		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		Cursor cursor = db.rawQuery(sql, param);
		// Stays null when Utils.isNull reports the cursor as null. Otherwise the result is a list,
		// empty when no rows match, so callers must handle both null and empty.
		ArrayList<ChapterInfoBean> objs = null;
		if (!Utils.isNull(cursor)) {
			objs = new ArrayList<ChapterInfoBean>();
			setChapter(objs, cursor);
		}
		return objs;
	}
	private void setChapter(ArrayList<ChapterInfoBean> objs, Cursor cursor) {
		// A new cursor sits before the first row, so moveToNext visits every row, and an empty
		// result adds nothing.
		while (cursor.moveToNext()) {
			ChapterInfoBean v = new ChapterInfoBean();

			v.oid = cursor.getString(cursor.getColumnIndex(oid));
			v.id = cursor.getString(cursor.getColumnIndex(id));
			v.sName = cursor.getString(cursor.getColumnIndex(sName));
			// sParent and sSort are read as ints and the other columns as strings.
			v.sParent = cursor.getInt(cursor.getColumnIndex(sParent));
			v.sSort = cursor.getInt(cursor.getColumnIndex(sSort));
			v.Qvid = cursor.getString(cursor.getColumnIndex(Qvid));
			v.sSubject = cursor.getString(cursor.getColumnIndex(sSubject));
			// getColumnIndex returns -1 when the column is absent
			if(cursor.getColumnIndex("vName")>=0){
				v.vName = cursor.getString(cursor.getColumnIndex("vName"));
			}
			if(cursor.getColumnIndex("examID")>=0){
				v.examID = cursor.getString(cursor.getColumnIndex("examID"));
			}
			objs.add(v);
		}
		// The cursor is closed here rather than in findSql, and the database itself is left open.
		cursor.close();

	}
	
}
