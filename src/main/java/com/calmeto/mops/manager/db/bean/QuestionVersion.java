/*
 * Serializable record of a version string and description for an exam id and name.
 */
package com.calmeto.mops.manager.db.bean;

import java.io.Serializable;

public class QuestionVersion implements Serializable {
    public String oid;
    public String examID;
    public String sName;
    public String sVersion;
    public String sDescription;
}
