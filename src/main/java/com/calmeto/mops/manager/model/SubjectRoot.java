/*
 * Serializable holder for the top-level SubjectResult nodes, kept in accounts.
 */
package com.calmeto.mops.manager.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectRoot implements Serializable {
  public ArrayList<SubjectResult> accounts;
}
