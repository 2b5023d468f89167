/*
 * Three text fields per record: a date, a practice value and a score.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;

public class CapabilityResult implements Serializable {
	public String date;
	public String paractise;
	public String score;
}
