package com.calmeto.mops.manager.db.bean;

/**
 *{"sName": "sName","oid": "oid", "sDescription": "sDescription" }
 */
public class QuestionType {

    public String oid;
    public String sName;
    public String sDescription;
}
