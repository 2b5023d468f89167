/*
 * One node of an account tree: each SubjectResult keeps its own account fields plus its child
 * nodes in items.
 */
package com.calmeto.mops.manager.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectResult implements Serializable {
    /**
     * Starts empty, so a leaf has an empty list rather than null; getChildNames and getChilds both
     * return this same list.
     */
    public ArrayList<SubjectResult> items=new ArrayList<SubjectResult>();
    public String RecNo;
    public String AccountsID;
    public String AccountsCode;
    public String AccountsName;
    public String ParentRecNo;
    public boolean status;
    public String AccountsLevel;
    public String money;
    public ArrayList<SubjectResult> getChildNames(){
        return items;
    }
    public ArrayList<SubjectResult> getChilds(){
        return items;
    }

}
