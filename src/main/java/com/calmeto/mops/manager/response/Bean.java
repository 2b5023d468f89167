/*
 * Error-count tree node; jlist holds nested child nodes of the same Bean type.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;
import java.util.ArrayList;

public class Bean implements Serializable {
	//题型错误表
	public String id, name, CharptOid;
	public int errorcount;
	public ArrayList<Bean> jlist;
}
