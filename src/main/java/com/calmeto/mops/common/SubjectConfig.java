/*
 * String codes for the multiple-select, single-choice and true/false judgement answer kinds.
 */
package com.calmeto.mops.common;

/**
 *  题目类型
 */
public class SubjectConfig {
	public static final String DUO="multiSelect";//多选
	public static final String DAN="singleChoose";//单选
	public static final String PD="judgement";//判断
}
