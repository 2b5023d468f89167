/*
 * Lists the question links of one paper from T_PaperQuestion, mapping each row into a
 * PaperQuestion by column name. The shared database comes from the DBManager singleton and is
 * closed through it before returning. The query has no ORDER BY, so each row's sort value is
 * returned but the rows are not ordered by it.
 */
package com.calmeto.mops.manager.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.PaperQuestion;
import com.calmeto.mops.utils.Utils;

import java.util.ArrayList;

public class PaperVersionDAO {

	public String TAB_TNAME = "T_PaperQuestion";
	public String paperQuestion_id = "paperQuestion_id";
	public String QuestionId = "QuestionId";
	public String PaperId = "PaperId";
	public String Sort = "Sort";
	
	public ArrayList<PaperQuestion> getQuestionList(String oid) {

		// Stays null when Utils.isNull reports the cursor as null. Otherwise the result is a list,
		// empty when the paper has no rows.
		ArrayList<PaperQuestion> objs = null;
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		
		// Column names come from the fields above, and the paper oid is bound as the only
		// argument.
		String sql = "select * from "+TAB_TNAME+" where "+PaperId+"=?";
		String[] str = { oid };

		Cursor cursor = db.rawQuery(sql, str);

		if (!Utils.isNull(cursor)) {
			objs = new ArrayList<PaperQuestion>();

			while (cursor.moveToNext()) {
				PaperQuestion v = new PaperQuestion();
				
				v.paperQuestion_id = cursor.getString(cursor.getColumnIndex(paperQuestion_id));
				v.questionId = cursor.getString(cursor.getColumnIndex(QuestionId));
				v.paperId = cursor.getString(cursor.getColumnIndex(PaperId));
				v.sort = cursor.getInt(cursor.getColumnIndex(Sort));
				
				objs.add(v);
			}
			cursor.close();
		}
		
		// Runs after the cursor is closed and whether or not a cursor was returned, so every call
		// ends by closing the database through DBManager.
		DBManager.getInstance().closeDatabase();
		return objs;
	}
	
}
