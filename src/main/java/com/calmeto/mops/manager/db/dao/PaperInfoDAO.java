/*
 * Queries paper metadata from t_PaperInfo and the questions a paper contains. Questions come from
 * joins of T_PaperQuestion, T_QuestionGroup, T_QuestionType and T_Question, each taking the
 * database from the DBManager singleton and closing its cursor. Paper queries keep only rows whose
 * sStatus equals TAG_STATUS, which is inherited from BaseDao. Both getMaps overloads clear and
 * refill the LinkedHashMap owned by the QuestionTypeManager singleton, keyed by lower-cased qtype,
 * so the map reflects only the latest getMaps call. For error records, getQuestion loads the
 * groups named by the records, getFillerlist orders them by record and copies each record's state
 * onto them, and getMaps buckets the result by type.
 */
package com.calmeto.mops.manager.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.common.VideoBean;
import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.PaperInfo;
import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.manager.response.MyErrorBrowseBean;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class PaperInfoDAO extends BaseDao {

	/**
	 * The table name and column names used to build the WHERE clauses below.
	 */
	public String TAB_TNAME = "t_PaperInfo";
	public	String oidkey = "oid";
	public	String sName = "sName";
	public	String iTotalNum = "iTotalNum";
	public	String iTotalTime = "iTotalTime";
	public	String paperType = "PaperType";
	public	String sStatus = "sStatus";
	public	String iTotalScore = "iTotalScore";
	public	String subjectId = "subjectId";
	public	String charptOid = "charptOid";
	
 
	public PaperInfo getPaperInfoDetail(String oid,String type){

		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		String sql = "";
		Cursor cursor;
		// When Utils.isNull(type) is false, the paper type is added to the filter. Otherwise only
		// the chapter oid and the status are matched.
		if(!Utils.isNull(type)){
			MyLog.debug(getClass(), "getPaperInfoDetail oid:"+oid +" type:"+type);
			sql = "select * from "+TAB_TNAME+" where "+charptOid+"=? and "+paperType+"=? and "+sStatus+"=?";
			String[] str = { oid, type,TAG_STATUS };
		   
			cursor = db.rawQuery(sql, str);
		}else{
			sql = "select * from "+TAB_TNAME+" where "+charptOid+"=?  and "+sStatus+"=?";
			String[] str = { oid, TAG_STATUS };
	        cursor = db.rawQuery(sql, str);
		}
		
		MyLog.debug(getClass(), "getPaperInfoDetail sql:"+sql);
		
		PaperInfo v = null;
		// Only the first matching row is mapped, and null is returned when nothing matches.
		if (cursor != null && cursor.moveToFirst()) {
			v = new PaperInfo();
			
			// With select *, these positional reads depend on the physical column order of
			// t_PaperInfo. Index 5 is not read.
			v.oid = cursor.getString(0);
			v.sName =  cursor.getString(1);
			v.iTotalNum = cursor.getInt(2);
			v.iTotalTime = cursor.getInt(3);
			v.paperType = cursor.getInt(4);
			v.sStatus= cursor.getString(6);
			v.iTotalScore = cursor.getInt(7);

			// The cursor is closed before the early return, and the block below closes it when no
			// row was found.
			cursor.close();
			
			return v;
		}
		if (cursor != null) {
			cursor.close();
		}
		return v;
	}
    /**
     * 查询
     */
	public ArrayList<PaperInfo> getPaperInfo(String subId,String type){
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		MyLog.debug(getClass(), "subId:"+ subId + " type:"+type);
		// Rows come back ordered by sSort.
		String sql = "select * from "+TAB_TNAME+" where "+subjectId+"=? and "+paperType+"=? and "+sStatus+"=?  order by sSort";
		MyLog.debug(getClass(), "sql:"+ sql);
		String[] str = { subId,type,TAG_STATUS  };
		
		Cursor cursor = db.rawQuery(sql, str);

		ArrayList<PaperInfo> list = null;
		
		// An empty list is returned when no rows match, and null only when the cursor is null.
		if (cursor != null) {
			
			
			list = new ArrayList<PaperInfo>();
			
			while (cursor.moveToNext()) {
				PaperInfo v = new PaperInfo();
				
				v.oid = cursor.getString(0);
				v.sName =  cursor.getString(1);
				v.iTotalNum = cursor.getInt(2);
				v.iTotalTime = cursor.getInt(3);
				v.paperType = cursor.getInt(4);
				v.sStatus= cursor.getString(6);
				v.iTotalScore = cursor.getInt(7);
				list.add(v);
			}
			cursor.close();
		}
    
		return list;
	}
	
	/**
	 * 获取考卷内的题型数据
	 */
	public ArrayList<String> getQuestionTypeList(String paperId){
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		
		
		ArrayList<String> list = null;
		
		// Grouping by b.uQuestionType yields one entry for each distinct question type in the
		// paper.
		String sql = "select b.uQuestionType from T_PaperQuestion  a,T_QuestionGroup b    where a.PaperId=? and a.QuestionId = b.oid group by b.uQuestionType order by a.sort";
		
		String[] str = { paperId  };
		
		Cursor cursor = db.rawQuery(sql, str);
		
		if (cursor != null) {
			
			list = new ArrayList<String>();
			
			while (cursor.moveToNext()) {
        
				list.add(cursor.getString(0));
			}
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * 获取所有题型数据
	 */
	public ArrayList<String> getQuestionTypeAll(){
		
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
	
		
		ArrayList<String> list = null;
		
		String sql = "select  oid from  T_QuestionType";
		
		Cursor cursor = db.rawQuery(sql, null);

		
		if (cursor != null) {
			
			list = new ArrayList<String>();
			
			while (cursor.moveToNext()) {
        
				// Type oids are lower-cased so they can be compared with the lower-cased qtype
				// values used elsewhere.
				list.add(cursor.getString(0).toLowerCase());
			}
			cursor.close();
		}
		
		
		// Unlike the other queries in this class, this one closes the database through DBManager
		// after reading, and getFillerTypeList reaches it as well.
		DBManager.getInstance().closeDatabase();
		return list;
	}
	
	/**
	 * 获取sql参数
	 */
	public String getParams(String[] uQuestionTypes){
		// Builds a quoted, comma-separated list for an SQL IN clause, doubling embedded single
		// quotes. For example, {"a", "b'c"} becomes 'a','b''c'. A null element becomes 'null', and
		// an empty array gives "".
		StringBuilder sb = new StringBuilder();
		
		for(String uQuestionType:uQuestionTypes){
			sb.append("'"+String.valueOf(uQuestionType).replace("'", "''")+"',");
		}
		// Drops the trailing comma. Without this check, substring would fail on an empty builder.
		return  sb.length() == 0 ? "" : sb.substring(0, sb.length()-1);
	}
	
	
	/**
	 * 获取考卷内所有题目数据
	 */
	public ArrayList<QuestionGroup> getQuestionList(String paperId,String[] uQuestionTypes){
		
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		
		ArrayList<QuestionGroup> list = null;
		
		// Only the paperId is bound, while the type list is spliced in by getParams. Grouping by
		// b.oid collapses the T_Question join to one row for each question group.
		String sql = "select q.sTitle as qtitle,q.sAnswer,q.sOptions,q.iComment,q.uKen,a.score as miScore,c.sName,b.oid,b.sTitle,b.vedioUrl,c.sDescription uQuestionType,b.iState,b.remark,b.uQuestionType as qtype  from T_PaperQuestion  a,T_QuestionGroup b,T_QuestionType c,T_Question q where a.PaperId  =? and a.QuestionId = b.oid and b.uQuestionType in ("+getParams(uQuestionTypes)+") and q.gid = b.oid and c.oid = b.uQuestionType group by b.oid order by a.sort";
		MyLog.error(getClass(), "PaperId:"+paperId);
		
		MyLog.error(getClass(), "sql:"+sql);
		Cursor cursor = db.rawQuery(sql, new String[]{paperId});

		if (cursor != null) {
			
			list = new ArrayList<QuestionGroup>();
			
			while (cursor.moveToNext()) {
				QuestionGroup q = new QuestionGroup();
				
				
				q.qtitle = cursor.getString(0);
				q.sAnswer = cursor.getString(1);
				q.sOptions=cursor.getString(2);
				q.iComment=cursor.getString(3);
				q.uKen=cursor.getString(4);
				// The paper-specific score from T_PaperQuestion is copied into diScore as well.
				q.iScore=cursor.getDouble(5);
				q.diScore=q.iScore;
				q.sName	= cursor.getString(6);
				q.oid = cursor.getString(7);
				q.sTitle = cursor.getString(8);
				q.vedioUrl = cursor.getString(9);
				q.uQuestionType = cursor.getString(10);
				q.iState = cursor.getString(11);
				// Column 13 is the raw type oid, lower-cased so it matches the keys getMaps
				// builds. Column 12, remark, is not read.
				q.qtype = cursor.getString(13).toLowerCase();
				list.add(q);
			}
			cursor.close();
		}
		
		return list;
	}
	
	
	
	/**
	 *   整卷练习
	 */
	public ArrayList<QuestionGroup> getMaps(String paperId){
		
		// Clears the shared map first, so afterwards it holds only this paper's groups.
		QuestionTypeManager.getInstance().getGroupMap().clear();
		ArrayList<String> typeList = getQuestionTypeList(paperId);
		
		int size = typeList.size();
		String[] uQuestionTypes = new String[size];
		LinkedHashMap<String, ArrayList<QuestionGroup>> map = QuestionTypeManager.getInstance().getGroupMap();
		
		for(int i = 0;i<size;i++){
			String type = typeList.get(i);
			uQuestionTypes[i] = type;
		}
		
		// Fetches every question of the paper whose type is one of the types found in it.
		ArrayList<QuestionGroup> list = getQuestionList(paperId,uQuestionTypes);
		
		
		for(QuestionGroup group : list) {
			
			// A type's bucket is created the first time that type appears. The LinkedHashMap keeps
			// buckets in first-appearance order, which follows the paper's sort order, and each
			// bucket holds the same objects as the returned list.
			if (map.containsKey(group.qtype)) {
				ArrayList<QuestionGroup> groupList = map.get(group.qtype);
				groupList.add(group);
			}else{
				ArrayList<QuestionGroup> groupList = new ArrayList<QuestionGroup>();
				groupList.add(group);
				map.put(group.qtype, groupList);
				MyLog.error(getClass(), "=======================add qtype:"+group.qtype +" size:"+groupList.size());
			}
		}
		

		
		MyLog.error(getClass(), "=======================question size:"+list.size());

		return list;
	}
	
	
	/**
	 * 按错题记录获取题目数据并按题型分组
	 */
	public ArrayList<QuestionGroup> getMaps(String paperId,ArrayList<MyErrorBrowseBean> elist,boolean isZuo){
		
		QuestionTypeManager.getInstance().getGroupMap().clear();
		
		LinkedHashMap<String, ArrayList<QuestionGroup>> map = QuestionTypeManager.getInstance().getGroupMap();
		
		
		// isFill is false, so getFillerlist copies the error-record state onto each group. The
		// result is then bucketed by qtype the same way as in the other overload.
		ArrayList<QuestionGroup> list = getFillerlist(false, getQuestion(elist),elist,isZuo,null);
		
		
		for(QuestionGroup group : list) {
			
			if (map.containsKey(group.qtype)) {
				
				ArrayList<QuestionGroup> groupList = map.get(group.qtype);
				groupList.add(group);
			}else{
				ArrayList<QuestionGroup> groupList = new ArrayList<QuestionGroup>();
				groupList.add(group);
				map.put(group.qtype, groupList);
			}
			
			
		}
		
		return list;
	}
	/**
	 *  按题型获取考卷内题目数据
	 */
	public ArrayList<QuestionGroup> getQuestionList(String paperId,String uQuestionType){
		
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		
		ArrayList<QuestionGroup> list = null;
		
		// Unlike the multi-type overload, this one binds the single type as a parameter, trims
		// oid, and leaves qtype and diScore unset.
		String sql = "select q.sTitle as qtitle,q.sAnswer,q.sOptions,q.iComment,q.uKen,a.score as iScore,c.sName,b.oid,b.sTitle,b.vedioUrl,c.sDescription uQuestionType,b.iState,b.remark from T_PaperQuestion  a,T_QuestionGroup b,T_QuestionType c,T_Question q where a.PaperId  =? and a.QuestionId = b.oid and b.uQuestionType =? and q.gid = b.oid and c.oid = b.uQuestionType group by b.oid order by a.sort";
		
		String[] str = { paperId,uQuestionType  };
		MyLog.debug(getClass(), "sql:"+sql);
		MyLog.debug(getClass(), "paperId:"+ paperId  +" uQuestionType:"+uQuestionType);
		Cursor cursor = db.rawQuery(sql, str);

		if (cursor != null) {
			
			list = new ArrayList<QuestionGroup>();
			
			while (cursor.moveToNext()) {
				QuestionGroup q = new QuestionGroup();
				
				
				q.qtitle = cursor.getString(0);
				q.sAnswer = cursor.getString(1);
				q.sOptions=cursor.getString(2);
				q.iComment=cursor.getString(3);
				q.uKen=cursor.getString(4);
				q.iScore=cursor.getDouble(5);
				q.sName	= cursor.getString(6);
				q.oid = cursor.getString(7).trim();
				q.sTitle = cursor.getString(8);
				q.vedioUrl = cursor.getString(9);
				q.uQuestionType = cursor.getString(10);
				q.iState = cursor.getString(11);
			
				list.add(q);
			}
			cursor.close();
		}
		
		return list;
	}
	
	
	/**
	 * 获取考卷内的视频地址
	 */
	public ArrayList<VideoBean> getVideos(String paperId){
		
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		
		ArrayList<VideoBean> list = null;
		
		
		// Only groups with a non-null vedioUrl are returned, one row for each group, in the
		// paper's sort order.
		String sql = "select b.vedioUrl  from T_PaperQuestion  a,T_QuestionGroup b,T_QuestionType c,T_Question q where a.PaperId= ? and a.QuestionId = b.oid  and q.gid = b.oid and b.vedioUrl not null and c.oid = b.uQuestionType group by b.oid order by a.sort";
		String[] str = { paperId};

		Cursor cursor = db.rawQuery(sql, str);

		if (cursor != null) {
			
			list = new ArrayList<VideoBean>();
			
			while (cursor.moveToNext()) {
				VideoBean v = new VideoBean();
				
				v.video=cursor.getString(0);
			
				list.add(v);
			}
			cursor.close();
		}
		
		return list;
	}
	
	
	public String getParams(ArrayList<MyErrorBrowseBean> list){
		StringBuilder sb = new StringBuilder();
		
		for(MyErrorBrowseBean b : list){
			
			// Quotes each record's QuestionID the same way as getParams(String[]), giving the IN
			// list for getQuestion.
			sb.append("'"+String.valueOf(b.QuestionID).replace("'", "''")+"',");
		}
		return sb.length() == 0 ? "" : sb.substring(0, sb.length()-1);
		
	}
	
	/**
	 * 查询题库
	 */
	public ArrayList<QuestionGroup> getQuestion(ArrayList<MyErrorBrowseBean> elist){
		
		SQLiteDatabase db = DBManager.getInstance().getDatabase();
		
		ArrayList<QuestionGroup> list = null;
		
		// The inner query selects the questions whose gid is in the error list. Inner joins drop
		// questions whose uKen or uQuestionType has no matching row. The outer left join adds the
		// group's type description and name, and rows are ordered by tid. There is no GROUP BY, so
		// a group with several questions produces several rows.
		String sql = " select g1.sDescription uQuestionType,g1.sName sName,t1.* from (select k.sName as kName,a.sTitle as qtitle,a.sAnswer,a.sOptions,a.iComment,a.uKen,a.iScore, b.oid,b.uQuestionType as DuQuestionType,b.sTitle,b.vedioUrl,b.iState,b.remark ,a.tid from T_QuestionGroup as b,T_Question a,T_Ken k,T_QuestionType q where a.gid in ("+getParams(elist)+")and a.gid =b.oid  and a.uKen = k.oid and a.uQuestionType = q.oid  )  t1 left join T_QuestionType g1  on g1.oid=t1.DuQuestionType order by t1.tid  ";
		
		MyLog.debug(getClass(), "sql:"+sql);
		
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor != null) {
			
			list = new ArrayList<QuestionGroup>();
			
			while (cursor.moveToNext()) {
				QuestionGroup q = new QuestionGroup();
				
				// Columns 0 and 1 come from the outer join, and t1.* starts at index 2 with kName,
				// which is skipped. Here uQuestionType holds the lower-cased type description.
				q.uQuestionType = cursor.getString(0).toLowerCase();
				q.sName= cursor.getString(1);
				q.qtitle = cursor.getString(3);
				q.sAnswer = cursor.getString(4);
				q.sOptions=cursor.getString(5);
				q.iComment=cursor.getString(6);
				q.uKen=cursor.getString(7);
				q.iScore=cursor.getDouble(8);
				q.oid = cursor.getString(9);
				q.oid.toLowerCase();
				// Column 10 is the group's type oid (DuQuestionType), lower-cased to serve as the
				// map key. Columns 14 and 15, remark and tid, are not read.
				q.qtype = cursor.getString(10).toLowerCase();
				q.sTitle = cursor.getString(11);
				q.vedioUrl = cursor.getString(12);
				q.iState = cursor.getString(13);
				list.add(q);
			}
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Returns the groups in error-record order. Each record takes the first group whose oid
	 * matches its QuestionID, ignoring case, and records with no match are skipped. Groups are
	 * changed in place, so the input and output lists share objects, and a duplicated QuestionID
	 * adds the same object twice.
	 */
	public ArrayList<QuestionGroup> getFillerlist(boolean isFill,ArrayList<QuestionGroup> list,ArrayList<MyErrorBrowseBean> elist,boolean isZuo,String uQuestionType){
		
		MyLog.debug(getClass(), "isZuo:"+isZuo);
		
		ArrayList<QuestionGroup> returnlist = new ArrayList<QuestionGroup>();
		for(MyErrorBrowseBean b : elist){
			for(QuestionGroup group:list){
				if(b.QuestionID.equalsIgnoreCase(group.oid)){
					// With isFill set, the group is added unchanged and no record state is copied.
					if(isFill){
						returnlist.add(group);
						break;
					}
					
					// For isZuo, the group is marked as already answered with the record's answer.
					// b.Answer must be non-null because it is trimmed. isZ is true only when
					// Utils.isNull rejects the trimmed answer and the answer is non-empty.
					if(isZuo){
						group.isKeZuo = false;
						group.status = true;
						 group.myAnswer = b.Answer;
						if(Utils.isNull(group.myAnswer.trim())||group.myAnswer.length()<=0){
							group.isZ=false;
						}else{
							group.isZ=true;
						}
					}
					
					group.ErrorNum= b.ErrorNum;
					group.position= b.IndexID;
					// IsCollection 0 means not collected and any other value means collected.
					// IsError 0 sets isOK to true.
					group.isCollection= b.IsCollection==0?false:true;
					group.isOK = b.IsError==0?true:false;
					group.rightNum= b.rightNum;
					returnlist.add(group);
					break;
				}
			}
		}
		return returnlist;
	}

	/**
	 * 错题的题型
	 */
	public ArrayList<String> getFillerTypeList(ArrayList<MyErrorBrowseBean> list,String paperId){
		
		// Loads every type oid, lower-cased. This call also closes the database through DBManager.
		ArrayList<String> typeList=getQuestionTypeAll();
		
		
		ArrayList<String> newList = new ArrayList<String>();
		Set  set=new HashSet();  

		// Collects each record's type once, in the order of first appearance. The HashSet rejects
		// repeats, and records whose type matches no known oid add nothing.
		for(MyErrorBrowseBean e:list){
			
			for(String type:typeList){
				if(e.uQuestionType.equalsIgnoreCase(type)){
					if(set.add(type)){
						MyLog.debug(getClass(), "uQuestionType:"+e.uQuestionType);
						newList.add(type);
					}
					break;
				}
			}
			
		}
		
		 set.clear();
		 
		return newList;
		
	}
	
	/**
	 * 获取题型
	 */
	public void getQuestionType(ArrayList<String> newList,ArrayList<MyErrorBrowseBean> list,String type){

		// Appends the uQuestionType of the first record whose QuestionType equals type, ignoring
		// case. At most one entry is added per call, and none when nothing matches.
		Iterator<MyErrorBrowseBean> iter = list.iterator();

		while (iter.hasNext()) {
			MyErrorBrowseBean element = iter.next();
			
			if(element.QuestionType.equalsIgnoreCase(type)){
				newList.add(element.uQuestionType);
				break;
			}
		}
	}
}
