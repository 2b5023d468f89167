/*
 * isOk is true only when endResult is "1"; a null endResult throws NullPointerException.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;

public class EndResult implements Serializable {
	public String endResult;

	public boolean isOk() {
		return endResult.equals("1");
	}
}
