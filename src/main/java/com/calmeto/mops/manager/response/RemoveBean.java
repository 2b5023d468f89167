/*
 * Selectable item with an index and a title; it does not implement Serializable.
 */
package com.calmeto.mops.manager.response;

public class RemoveBean {
	public boolean isSelect;
	public int index;
	public String title;
}
