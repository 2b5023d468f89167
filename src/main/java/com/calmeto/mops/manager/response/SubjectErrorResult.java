/*
 * Top-level list of error-count Bean trees for a subject.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectErrorResult implements Serializable {
	public ArrayList<Bean> elist;
}
