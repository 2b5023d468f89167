/*
 * Serializable record pairing a question id with a type code and type name.
 */
package com.calmeto.mops.manager.db.bean;

import java.io.Serializable;

public class QuestionKa implements Serializable{

    public String questionId;
    public String questionType;
    public String questionTypeName;

}
