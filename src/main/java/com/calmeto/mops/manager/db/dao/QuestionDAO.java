/*
 * Reads the questions of one group from T_Question, taking each one's score from the joined
 * T_PaperQuestion row, and maps every row onto a QuestionGroup bean. The public column-name
 * strings are the keys getQuestions passes to the cursor, so each must match a column the query
 * selects. The database comes from the DBManager singleton and is handed back through
 * closeDatabase before the method returns.
 */
package com.calmeto.mops.manager.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.manager.db.bean.QuestionKa;
import com.calmeto.mops.utils.MyLog;

import java.util.ArrayList;

public class QuestionDAO extends BaseDao {

	
	/**
	 * These names are public and mutable, and getColumnIndex returns -1 for a name the query does
	 * not select.
	 */
	public String TAB_TNAME = "T_Question";
	public String qid = "qid";
	public String sTitle = "sTitle";
	public String sOptions = "sOptions";
	public String sAnswer = "sAnswer";
	public String iComment = "iComment";
	public String uKen = "uKen";
	public String iScore = "iScore";
	/**
	 * Holds "uQuestionType", the column name the query selects, although the field is called
	 * QuestionType.
	 */
	public String QuestionType = "uQuestionType";
	public String gID = "gID";
	
	/**
	 * Returns one QuestionGroup per question whose gid equals the argument, ordered by Sort; the
	 * list is empty when nothing matches.
	 */
	public ArrayList<QuestionGroup> getQuestions(String oid) {
		   SQLiteDatabase db = DBManager.getInstance().getDatabase();	
		MyLog.debug(getClass(), "====oid:"+oid);
	    // The argument is bound to q.gid, which the join also requires to equal p.questionid;
	    // grouping by qid leaves one row per question even when several T_PaperQuestion rows carry
	    // that id.
	    String sql="select p.score as miScore, q.qid,q.sTitle,q.sOptions,q.sAnswer," +
	    		"q.iComment,q.uKen,q.uQuestionType from T_Question q,T_PaperQuestion p "
	    		+" where p.questionid = q.gid  and q.gid =? group by q.qid order by q.Sort";//按qid  分组  取p表的  score 大题的分数
		MyLog.error(this.getClass(), "查小题====sql:"+sql);
		String[] args = { oid };

		Cursor cursor = db.rawQuery(sql, args);
		ArrayList<QuestionGroup> objs = null;

		if (cursor != null) {
			objs = new ArrayList<QuestionGroup>();
			while (cursor.moveToNext()) {
			
				
				QuestionGroup obj = new QuestionGroup();
				// p.score is read under its alias miScore as a double, not through the column-name
				// fields.
				obj.iScore = cursor.getDouble(cursor.getColumnIndex("miScore"));
				obj.oid = cursor.getString(cursor.getColumnIndex(qid));
				obj.qtitle = cursor.getString(cursor.getColumnIndex(sTitle));
				obj.sOptions=cursor.getString(cursor.getColumnIndex(sOptions));
				obj.sAnswer = cursor.getString(cursor.getColumnIndex(sAnswer));
				obj.iComment = cursor.getString(cursor.getColumnIndex(iComment));
				obj.uKen	 = cursor.getString(cursor.getColumnIndex(uKen));
				obj.uQuestionType = cursor.getString(cursor.getColumnIndex(QuestionType));
			
				objs.add(obj);
			}
			cursor.close();

		}
		DBManager.getInstance().closeDatabase();
		return objs;
	}
    //暂时不用了
	private ArrayList<QuestionKa> getQuestionTypes( String oid) {
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		MyLog.debug(this.getClass(), "oid:"+oid);
		String sql="select q.sTitle as qtitle,c.oid as PaperId,QuestionId,g.sName as QuestionTypeName,g.sDescription as QuestionType from T_PaperQuestion as b "
				+" inner join "
				+" (select d.oid ,d.charptOid  from T_PaperInfo as d  where d.charptOid=? and d.sStatus=? and d.PaperType=?) as c"
				+" on b.PaperId= c.oid left join T_QuestionGroup as f on f.oid=b.QuestionId left join "
				+" T_QuestionType as g on "
				+" g.oid=f.uQuestionType   order by b.Sort";
		String[] args = { oid,TAG_STATUS ,"1"};

		Cursor cursor = db.rawQuery(sql, args);
		ArrayList<QuestionKa> objs = null;

		if (cursor != null) {
			objs = new ArrayList<QuestionKa>();
			while (cursor.moveToNext()) {
			
				
				QuestionKa obj = new QuestionKa();
				obj.questionId = cursor.getString(cursor.getColumnIndex("QuestionId"));
				obj.questionTypeName = cursor.getString(cursor.getColumnIndex("QuestionTypeName"));
				obj.questionType = cursor.getString(cursor.getColumnIndex("QuestionType"));
				objs.add(obj);
			}
			cursor.close();

		}
		DBManager.getInstance().closeDatabase();
		return objs;

	}

	
	
	
}
