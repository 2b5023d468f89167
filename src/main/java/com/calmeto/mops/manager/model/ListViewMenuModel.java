/*
 * Serializable menu-row bean with an int menu_name, a nullable Integer image and a second name
 * string, exposed through plain getters and setters.
 */
package com.calmeto.mops.manager.model;

public class ListViewMenuModel extends BaseResult {
	
	/**
	 * Stored as an int, unlike the String menu_second_name.
	 */
	private int menu_name; 
	private Integer menu_img; 
	private String menu_second_name; 

	public int getMenu_name() {
		return menu_name;
	}

	public void setMenu_name(int menu_name) {
		this.menu_name = menu_name;
	}

	public Integer getMenu_img() {
		return menu_img;
	}

	public void setMenu_img(Integer menu_img) {
		this.menu_img = menu_img;
	}

	public String getMenu_second_name() {
		return menu_second_name;
	}

	public void setMenu_second_name(String menu_second_name) {
		this.menu_second_name = menu_second_name;
	}

}
