package com.calmeto.mops.manager.response.zsd;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 知识点
 */
public class ZSDResult implements Serializable {
    /**
     * 节ID
     */
    public String oid;
    /**
     * 章节ID
     */
    public String parentID;
    /**
     * 节名称
     */
    public String sName;
    /**
     * 答对数
     */
    public String rightCount;
    /**
     * 答题数
     */
    public String ansCount;
    /**
     * 节包含的题目总数
     */
    public String allCount;
    /**
     * 成功率
     */
    public float success;
    /**
     * 置信度
     */
    public float confirm;
    /**
     * 节下面的知识
     */
    public ArrayList<ZSDResult> slist;
    /**
     * 精确到1层
     */
    public ArrayList<ZSDResult> jlist;
}
