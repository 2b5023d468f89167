/*
 * Reply wrapping the per-chapter progress list.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectZhangResponse implements Serializable {
	public ArrayList<SubjectZhang> ChapterPaperList;
}
