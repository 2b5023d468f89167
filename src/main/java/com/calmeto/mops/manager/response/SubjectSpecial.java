/*
 * Special-paper list with total and answered counts and a success rate; SpecialPaper is non-static
 * and not Serializable.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectSpecial implements Serializable {
	public ArrayList<SpecialPaper> SpecialPaperList;

	public class SpecialPaper {
		public String PaperInfoID;
		public int allCount;
		public int qCount;
		public float success;
	}
}
