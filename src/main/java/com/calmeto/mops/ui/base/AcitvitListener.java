/*
 * Declares create, pause and resume callbacks with no arguments or results.
 */
package com.calmeto.mops.ui.base;

public interface AcitvitListener {
	void onCreate();
	void onPause();
	void onResume();
}
