/*
 * Serializable wrapper whose root field holds the SubjectRoot of accounts.
 */
package com.calmeto.mops.manager.model;

import java.io.Serializable;

public class SubjectBean implements Serializable {
    public SubjectRoot root;

    public SubjectBean(){
        super();
    }
}
