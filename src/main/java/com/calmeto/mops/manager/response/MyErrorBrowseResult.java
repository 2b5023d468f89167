/*
 * One batch of browsed questions, tagged by a batch ID and a paper ID.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;
import java.util.ArrayList;

public class MyErrorBrowseResult implements Serializable {
	public String BatID;
	public String PaperInfoID;
	public ArrayList<MyErrorBrowseBean> elist;
}
