/*
 * Serializable paper entry that also groups the PolyvDownloader tasks for that paper. start and
 * stop pass the call on to every non-null downloader in downData and log the oid. The list starts
 * empty, so both do nothing until downloaders are added.
 */
package com.calmeto.mops.manager.db.bean;

import com.easefun.polyvsdk.PolyvDownloader;
import com.calmeto.mops.manager.response.SimulationBean;
import com.calmeto.mops.manager.response.SubjectSpecial;
import com.calmeto.mops.utils.MyLog;

import java.io.Serializable;
import java.util.ArrayList;

public class PaperInfo implements Serializable {
    public String sName;
    public String sStatus;
    public String oid;

    public int paperType;
    public SubjectSpecial.SpecialPaper paper;//特殊
    public SimulationBean bean;             //模拟
    public int positon;

    /**
     * 总题数
     */
    public int iTotalNum;
    /**
     * 总时间
     */
    public int iTotalTime;
    /**
     * 总分数
     */
    public int iTotalScore;

    public int progress;

    /**
     * Each instance gets its own list. start and stop skip null entries rather than removing them.
     */
    public ArrayList<PolyvDownloader> downData =new  ArrayList();

    //当前成功个数
    public int suceedCount;
    //科目ID
    public int subjectId;
    public boolean downStatus=false;

    public void stop(){
        MyLog.debug(getClass(),"=======================stop===:"+oid);
        for (PolyvDownloader downloadInfo : downData) {
            if(null!=downloadInfo){
                downloadInfo.stop(false);
            }
        }
    }
    public void start(){
        MyLog.debug(getClass(),"=======================start===:"+oid);
        for (PolyvDownloader downloadInfo : downData) {
            if(null!=downloadInfo){
                downloadInfo.start();
            }
        }
    }
}
