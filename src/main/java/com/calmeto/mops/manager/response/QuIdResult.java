/*
 * Wraps the ID of a single question answered correctly.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;

public class QuIdResult implements Serializable {
	public String qguid;   // 回答正确的题目
}
