/*
 * Option record from getSubjectList: key is the label, getTitle returns value.
 */
package com.calmeto.mops.manager.config;

public class DataBean {
	public   boolean isCheck=false;
	public   String value;
	public   String key;
	public	String pdKey;
	public boolean aBoolean;
	public String getTitle(){
		return value;
	}
}
