/*
 * Shared string keys; each value is the same as its constant's name.
 */
package com.calmeto.mops.manager.config;

public class IntentConfig {
	
	public static final String JAVABEAN = "JAVABEAN";
	
	public static final String OID = "OID";

}
