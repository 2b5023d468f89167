/*
 * Serializable chapter node. items holds child nodes, so chapters nest into a tree alongside paper
 * totals and an optional SubjectZhang.
 */
package com.calmeto.mops.manager.db.bean;

import com.calmeto.mops.manager.response.SubjectZhang;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterInfoBean implements Serializable {

    public String oid;
    public ArrayList<ChapterInfoBean> items;
    public String id;
    public String vName;
    public SubjectZhang zhang;
    public String examID;
    public String sSubject;
    public int sParent;
    public int sSort;
    public int iTotalTime;
    public int iTotalNum;
    public int iTotalScore;
    public String Qvid;
    public String sName;
}
