/*
 * Serializable row linking a question id to a paper id, with an int sort field.
 */
package com.calmeto.mops.manager.db.bean;

import java.io.Serializable;

public class PaperQuestion implements Serializable{

    public String paperId;
    public String questionId;
    public String paperQuestion_id;
    public int sort;


}
