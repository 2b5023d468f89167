/*
 * Singleton that holds the current session's question groups, plus ordered maps of answered and
 * wrong groups keyed by string. Server answer records are merged into the current groups by
 * matching qguid to oid, ignoring case, in fillerSubject and fillerSubjectData. The answer map is
 * then renumbered by initGroupMap and turned into an AnswerSendResult with a summed score.
 * Question type definitions are loaded from the DAO when the singleton is built and looked up by
 * oid. setGroups must run before the filler and count methods, because groups starts null and
 * those methods call size on it.
 */
package com.calmeto.mops.common;

import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.manager.db.bean.QuestionType;
import com.calmeto.mops.manager.db.dao.QuestionTypeDAO;
import com.calmeto.mops.manager.request.AnswerBean;
import com.calmeto.mops.manager.request.AnswerSendResult;
import com.calmeto.mops.manager.response.AnswerResult;
import com.calmeto.mops.manager.response.QuIdResult;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class QuestionTypeManager {

    /**
     * Created on the first getInstance call; building it also loads the question types from the
     * database.
     */
    private static QuestionTypeManager instance;
    
    /**
     * Held only for callers through setPosition and getPosition; no method here reads it.
     */
    private int position = 0;
    
    private QuestionTypeManager() {
        this.init();
    }

    public static synchronized QuestionTypeManager getInstance() {
        if (instance == null) {
        	synchronized (QuestionTypeManager.class) {
        		if(instance == null){
        			 instance = new QuestionTypeManager();
        		}
			}
           
        }
        return instance;
    }
    
    public void setPosition(int position){
    	this.position = position;
    }
    public int getPosition(){
    	return position;
    }

    /**
     * Question type definitions filled by init; stays null while the DAO returns null.
     */
    private ArrayList<QuestionType> list;
    
    public ArrayList<QuestionGroup> getGroups() {
        return groups;
    }

    //答案
    private LinkedHashMap<String, ArrayList<QuestionGroup>> resultMap = new LinkedHashMap<String, ArrayList<QuestionGroup>>();//答案map
    //错的
	private LinkedHashMap<String, ArrayList<QuestionGroup>> errortMap = new LinkedHashMap<String, ArrayList<QuestionGroup>>();//错的答案map

	/**
	 * Returns the live answer map rather than a copy, so callers' edits are seen by initGroupMap
	 * and the result builders.
	 */
	public LinkedHashMap<String, ArrayList<QuestionGroup>> getGroupMap() {
        return resultMap;
    }
	
	public LinkedHashMap<String, ArrayList<QuestionGroup>> getErrortMap() {
		return errortMap;
	}

	/**
	 * Copies the entries into the existing map instead of swapping the reference, so maps already
	 * obtained from getErrortMap stay current; the group lists themselves are shared.
	 */
	public void setErrortMap(LinkedHashMap<String, ArrayList<QuestionGroup>> errortMap) {
		this.errortMap.clear();
		this.errortMap.putAll(errortMap);
	}
    
    public void setResultMap(LinkedHashMap<String, ArrayList<QuestionGroup>> hashMap) {
        resultMap.clear();
        resultMap.putAll(hashMap);
    }

    /**
     * Clears the answer map and the current groups, but leaves errortMap and errorData untouched.
     */
    public void cleerMap(){
		resultMap.clear();
		if(!Utils.isNull(groups)){
			groups.clear();
		}
		
		MyLog.debug(getClass(), "=============================cleerMap=============================");
	}
	//错题
	public ArrayList<QuestionGroup> errorData = new ArrayList<QuestionGroup>();
	public ArrayList<QuestionGroup> getErrorData() {
		return errorData;
	}

	/**
	 * Unlike the map setters, this replaces the reference, so lists fetched earlier from
	 * getErrorData are no longer the stored one.
	 */
	public void setErrorData(ArrayList<QuestionGroup> errorData) {
		this.errorData = errorData;
	}

	/**
	 * Numbers the groups 1..n across all entries of the chosen map, in insertion order. For
	 * example, entries holding 2 and 3 groups give positions 1, 2, 3, 4, 5. This overwrites any
	 * server qid stored in position by the filler methods.
	 */
	public void initGroupMap(boolean isError){
    	int i=0;
    	Iterator<Map.Entry<String, ArrayList<QuestionGroup>>> it2 ;
        if(isError){
            it2=getInstance().getErrortMap().entrySet().iterator();
        }else{
            it2=getInstance().getGroupMap().entrySet().iterator();
        }
		while (it2.hasNext()) {
             Map.Entry<String, ArrayList<QuestionGroup>> entry = it2.next();  
             int dataCount=entry.getValue().size();
			 for(int w=0;w<dataCount;w++){
				 i++;
				 QuestionGroup group=entry.getValue().get(w);
				 group.position=i;
             }
        }
	}
	
	/**
	 * Removes only the first group, in map order, whose oid equals id ignoring case, and returns
	 * at once, so removing inside the index loop never skips an element. The remaining groups keep
	 * their old positions until initGroupMap runs again.
	 */
	public void removePosition(boolean isError,String id){
		 Iterator<Map.Entry<String, ArrayList<QuestionGroup>>> it2 ;
	        if(isError){
	        	it2=getInstance().getErrortMap().entrySet().iterator();
	        }else{
	        	it2=getInstance().getGroupMap().entrySet().iterator();
	        }
			 while (it2.hasNext()) {
		            Map.Entry<String, ArrayList<QuestionGroup>> entry = it2.next();  
		            for(int i=0;i<entry.getValue().size();i++){
		            	QuestionGroup group=entry.getValue().get(i);
		            	if(group.oid.equalsIgnoreCase(id)){
		            		entry.getValue().remove(group);
		            		MyLog.debug(getClass(), "=================remove===========:" + group.position);
		            		return ;
		            	}
		            }
		        }
	}
	
	//过滤数据
	public void fillerSubjectData(AnswerResult answer){    
		  // Marks groups as answered from server records without touching iScore or isFL. isZ is
		  // set only when MyApplication's isFan is false, and review mode (isJieXi) makes each
		  // matched group no longer answerable.
		  MyLog.error(getClass(), "===============fillerSubjectData==============");
		  ArrayList<AnswerBean> list=answer.qtList;
		  // Caches the group count as the loop bound; a null groups list fails here.
		  subjectCount=getGroups().size();           
	        if(!Utils.isNull(list) && list.size()>0){  
	    	  for(AnswerBean b:list){
				   // Stops at the first group with a matching oid, so a duplicate oid in groups
				   // receives the answer only once.
				   for(int i=0;i<subjectCount;i++){
					   QuestionGroup group = getGroups().get(i);
					   if(b.qguid.equalsIgnoreCase(group.oid)){
						   group.myAnswer=b.answer;//填充答案
						   if(!MyApplication.getInstance().isFan){
							   group.isKeZuo = false;
							   group.isZ = true;
						   }
						   if(MyApplication.getInstance().isJieXi){
							   group.isKeZuo = false;
						   }
						   MyLog.error(getClass(),"====for group.iScore:"+group.iScore);
						   group.status=true;
						   // Stores the server's qid, which a later initGroupMap call replaces
						   // with the map order number.
						   group.position=b.qid;
						   // An iserror of 0 means correct, and any other value means wrong.
						   if(b.iserror==0){
							   group.isOK=true;
						   }else{
							   group.isOK=false;
						   }
						   MyLog.debug(getClass(), "b.score:"+b.score+"group.isOK:"+group.isOK+" group.iScore:"+group.iScore+" group.isZ:"+group.isZ);
						   break;
					   }
				   }
			   }
		   }
	        // Flags the favourite questions listed in sList; a null sList is skipped.
	        if(!Utils.isNull(answer.sList)){
				 for(QuIdResult b:answer.sList){
					 for(QuestionGroup group:getGroups()){
						 if(b.qguid.equalsIgnoreCase(group.oid)){
							 group.isCollection=true;
							 break;
						 }
					 }
				 }
			 }
	}
	
	/**
	 * Same merge as fillerSubjectData, but isZ is always set and the server score is stored.
	 * Double.valueOf throws when b.score is null or not numeric.
	 */
	public void fillerSubject(AnswerResult answer){    
		  ArrayList<AnswerBean> list=answer.qtList;//填充数据
		  subjectCount=getGroups().size();        
	        if(!Utils.isNull(list) && list.size()>0){  
	    	  for(AnswerBean b:list){
				   for(int i=0;i<subjectCount;i++){
					   QuestionGroup group = getGroups().get(i);
					   if(b.qguid.equalsIgnoreCase(group.oid)){
						   group.myAnswer=b.answer;//填充答案
						   group.isZ=true;
						   if(MyApplication.getInstance().isJieXi){
							   group.isKeZuo = false;
						   }
						   //计算分析题、材料分析题等按得分给分
						   if(group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_JSFX)||group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_ALFX)||
								group.uQuestionType.equalsIgnoreCase(AppConfig.TYPE_BDXXZ)){
							   // Marks the three analysis-style types so that
							   // getSubjecteEndDataSoucre and getSubjectResult keep their points
							   // even when the answer is wrong.
							   group.isFL=true;
						   }
						   // The score is stored whatever the correctness; the result builders
						   // decide whether it counts.
						   group.iScore = Double.valueOf(b.score);
						   group.status=true;
						   group.position=b.qid;
						   if(b.iserror==0){
							   group.isOK=true;
						   }else{
							   group.isOK=false;
						   }
						   MyLog.debug(getClass(), "b.score:"+b.score+"group.isOK:"+group.isOK+" group.iScore:"+group.iScore+" group.isZ:"+group.isZ);
						   break;
					   }
				   }
			   }
		   }
	        if(!Utils.isNull(answer.sList)){
				 for(QuIdResult b:answer.sList){
					 for(QuestionGroup group:getGroups()){
						 if(b.qguid.equalsIgnoreCase(group.oid)){
							 group.isCollection=true;
							 break;
						 }
					 }
				 }
			 }
	}
	
	/**
	 * Renumbers the answer map, then emits one AnswerBean per answered (isZ) group in map order.
	 * Correct groups and isFL groups send iScore; other wrong ones send "0". For example, correct
	 * 2.0, wrong isFL 1.5 and a plain wrong answer give "2.0", "1.5" and "0", for a Score of 3.5.
	 */
	public AnswerSendResult getSubjecteEndDataSoucre(){
		initGroupMap(false);
		AnswerSendResult result = new AnswerSendResult(); 
		ArrayList<AnswerBean> list=new ArrayList<AnswerBean>();
				Iterator<Map.Entry<String, ArrayList<QuestionGroup>>> it2=getGroupMap().entrySet().iterator();
				while (it2.hasNext()) {
					Map.Entry<String, ArrayList<QuestionGroup>> entry =  it2.next();
					ArrayList<QuestionGroup>  ansList=entry.getValue();
					for(QuestionGroup group:ansList){
						 AnswerBean b = new AnswerBean();
						 // A bean is built for every group, but only answered ones are filled and
						 // added.
						 if(group.isZ){
							 b.qguid = group.oid;
							 b.iserror = group.isOK?0:1;
							 b.qid=group.position;
							 // An answered group must have a non-null myAnswer, or toString
							 // throws.
							 b.answer=group.myAnswer.toString();
							 if(group.isOK){
								 b.score = "" + group.iScore;
							 }else{
								 if(group.isFL){//计算分析题，材料分析题判断给分
									 b.score = "" + group.iScore;
								 }else{
									 b.score = "0";
								 }
							 }
							 list.add(b);
							 String s = b.iserror==0?"oK":"error";
							 MyLog.error(getClass(),  "是否正确:" + s + "\n 位置:" + b.qid
										 + "\n 答案:" + b.answer + "\n 得分:" + b.score);
						 }
					}
			}
				// When nothing was answered, Score keeps AnswerSendResult's initial value and
				// QtList is not assigned.
				if (!list.isEmpty()) {
					for(AnswerBean answerBean:list){
						result.Score+=Double.valueOf(answerBean.score);
					}
					result.QtList = list;
				}
				MyLog.error(getClass(), "总分:" + result.Score + " size:" + list.size());
		return result;
		
	}
	
	/**
	 * Scores the same way and walks the same answer map as getSubjecteEndDataSoucre, but keeps
	 * only wrong answers. Its total is therefore the sum of isFL points alone; all other wrong
	 * answers add 0.
	 */
	public AnswerSendResult getSubjecteEndDataSoucreError(){
		initGroupMap(false);
		AnswerSendResult result = new AnswerSendResult(); 
		ArrayList<AnswerBean> list=new ArrayList<AnswerBean>();
				Iterator<Map.Entry<String, ArrayList<QuestionGroup>>> it2=getGroupMap().entrySet().iterator();
				while (it2.hasNext()) {
					Map.Entry<String, ArrayList<QuestionGroup>> entry =  it2.next();
					ArrayList<QuestionGroup>  ansList=entry.getValue();
					for(QuestionGroup group:ansList){
						 AnswerBean b = new AnswerBean();
						 if(group.isZ){
							 b.qguid = group.oid;
							 b.iserror = group.isOK?0:1;
							 b.qid=group.position;
							 b.answer=group.myAnswer.toString();
							 if(group.isOK){
								 b.score = "" + group.iScore;
							 }else{
								 if(group.isFL){//计算分析题，材料分析题判断给分
									 b.score = "" +   group.iScore;
								 }else{
									 b.score = "0";
								 }
								
							 }
							 if(!group.isOK){
								 MyLog.debug(getClass(),"===========b.qid:" + b.qid);
								 list.add(b);
							 }
						 }
					}
			}
				if (!list.isEmpty()) {
					for(AnswerBean answerBean:list){
						result.Score+=Double.valueOf(answerBean.score);
					}
					result.QtList = list;
				}
				MyLog.debug(getClass(), "总分:" + result.Score + " size:" + list.size());
		return result;
		
	}
	
	/**
	 * Returns {total groups, answered, unanswered}, so the first element is always the sum of the
	 * other two.
	 */
	public Integer[] getSubjecteResult(){
		int count=getGroups().size(),suceedCount=0,notCount=0;
		for(QuestionGroup  data:getGroups()){
			 if(data.isZ){
				 suceedCount ++;
			 }else{
				 notCount++;
			 }
		}
		return new Integer[]{count,suceedCount,notCount};
	}
	
	/**
	 * Returns {answered, correct, wrong, score} as boxed Integer and Double values. isFL groups
	 * add their iScore whether right or wrong; others add it only when right. For example, wrong
	 * isFL 1.5, correct plain 2 and wrong plain 3 give {3, 1, 2, 3.5}.
	 */
	public Object[] getSubjectResult(ArrayList<QuestionGroup> list){
		int count=0,subjectOk=0,subjectError=0;
		double iScore=0;
		for(QuestionGroup dataItem:list){
			if(dataItem.isZ){//做过
				count++;
				if(dataItem.isFL){//计算分析题，材料分析题判断给分
					iScore+=dataItem.iScore;
					if(dataItem.isOK){//正确
						subjectOk++;
					}else{//错误
						subjectError++;
					}
				}else{
					if(dataItem.isOK){
						iScore+=dataItem.iScore;
						subjectOk++;//正确
					}else{
						subjectError++;//错误
					}
				}
			}
		}
		MyLog.debug(getClass(), "count:" + count + " subjectOk:" + subjectOk + " subjectError:" + subjectError + " iScore:" +iScore );
		return new Object[]{count,subjectOk,subjectError,iScore};
	}
	/**
	 * Sums iScore over the correct groups only, ignoring isZ and isFL, and returns it as a double
	 * string such as "0.0" or "3.5".
	 */
	public String getScore(ArrayList<QuestionGroup> list){
		double iScore=0;
		for(QuestionGroup dataItem:list){
			if(dataItem.isOK){//正确
				iScore+=dataItem.iScore;
			}
		}
		return ""+iScore;
	}
	public String getSuceed(int suceedCount,int count){
		return accuracy(suceedCount, count);
	}
	
	/**
	 * Percentage rounded half-up to one decimal, for example 1 of 3 gives 33.3. Formatting uses
	 * Locale.US, whose text Double.valueOf parses back. A zero total gives NaN or infinity before
	 * formatting.
	 */
	public static double formaTaccurac(int num,int total){
		 DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		//可以设置精确几位小数  
         df.setMaximumFractionDigits(1);  
         //模式 例如四舍五入  
         df.setRoundingMode(RoundingMode.HALF_UP);  
         double accuracy_num = num / (double)total * 100;  
		 return Double.valueOf(df.format(accuracy_num));
	}
	
	/**
	 * Truncates toward zero after rounding to one decimal: 2 of 3 gives 66.7, then 66.
	 */
	public static int accurac(int num,int total){
		return (int)formaTaccurac(num,total);
	}
	
	/**
	 * Uses the device's default locale, so the decimal separator can vary. With no minimum
	 * fraction digits set, 1 of 3 gives "33.3%" and 1 of 2 gives "50%".
	 */
	public static String accuracy(int num,int total){
	     //创建一个数值格式化对象  
		 DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
		//可以设置精确几位小数  
         df.setMaximumFractionDigits(1);  
         //模式 例如四舍五入  
         df.setRoundingMode(RoundingMode.HALF_UP);  
         double accuracy_num = num / (double)total * 100;  
		 return df.format(accuracy_num) + "%";
         
	}
	/**
	 * The oid passed together with the group list to setGroups.
	 */
	public  String oid;
	/**
	 * Keeps the caller's list itself, so the filler methods change the caller's group objects
	 * directly.
	 */
	public void setGroups(String oid,ArrayList<QuestionGroup> grop) {
		this.groups = grop;
		this.oid = oid;
	}
	
	/**
	 * Loads only while list is null, so a null result from the DAO is retried on every
	 * getQuestionType call.
	 */
	private void init() {
		if (list == null) {
			QuestionTypeDAO dao = new QuestionTypeDAO();
			list = dao.getAllTypes();
		}
	}

	private ArrayList<QuestionGroup> groups;//当前题目
	/**
	 * Set by the filler methods and used only as their loop bound.
	 */
	private int subjectCount;
	private ArrayList<QuestionType> getTypeList() {
		return list;
	}

	/**
	 * Returns the first loaded type whose oid matches ignoring case, or null when none matches or
	 * nothing is loaded.
	 */
	public QuestionType getQuestionType(String uQuestionType) {
		init();
		if (!Utils.isNull(list)) {
			for (QuestionType type : list) {
				if(type.oid.equalsIgnoreCase(uQuestionType)){
					MyLog.debug(getClass(), "QuestionType:" + type.sName);
					return type;
				}
			}
		}
		return null;
	}
}
