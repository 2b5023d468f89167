/*
 * Serializable question record that mixes stored content, such as title, options, answer and
 * score, with per-use fields such as myAnswer, right and error counts, and the collection flag.
 */
package com.calmeto.mops.manager.db.bean;

import java.io.Serializable;

public class QuestionGroup implements Serializable {

    public String gid;
    public	String qtype;
    public	String qtitle;

    public int position;
    public	String iComment;
    public	String sTitle;
    public	String sOptions;

    public boolean status;
    /**
     * isXiao and isFL default to false and isKeZuo to true; the other flags start false.
     */
    public boolean isXiao =false;
    public boolean isOK;
    public boolean isFL=false;
    //在客观题排序第几个
    public int titleIndex;
    public boolean isKeZuo=true;

    public String oid;

    public	String sAnswer;
    //科目Id
    public	String paperId;
    public double iScore;
    public String sName;
    public	String uQuestionType;
    public String uKen;

    public	String myAnswer;
    public String iState;
    public int rightNum;
    public int ErrorNum;

    public double diScore;
    public boolean isZ;
    public boolean isCollection;
    public String vedioUrl;

}
