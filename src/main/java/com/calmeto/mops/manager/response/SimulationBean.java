/*
 * One mock paper's counts, total score and recent score, all held as strings.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;

public class SimulationBean implements Serializable {
	public String PaperInfoID;
	public String nCount;
	public String iTotalNum;
	public String iTotalScore;
	public String recentScore;
}
