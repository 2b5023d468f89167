/*
 * Progress record for one chapter, with the accuracy rate held as a float.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;

public class SubjectZhang implements Serializable {
	public String CharptOid; // 章节ID
	public int allCount; // 总题量
	public String PaperInfoID; // 试卷批次号
	public int qCount; // 已答题量
	public float success; // 正确率
}
