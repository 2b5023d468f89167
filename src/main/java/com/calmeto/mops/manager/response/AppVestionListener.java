/*
 * Callback that receives the outcome of a version check as an AppVestionResult.
 */
package com.calmeto.mops.manager.response;

public interface AppVestionListener {
	public void onVestionResult(AppVestionResult result);
}
