/*
 * Reply wrapping the list of mock paper summaries.
 */
package com.calmeto.mops.manager.response;

import java.io.Serializable;
import java.util.ArrayList;

public class SimulationResult implements Serializable {
	public ArrayList<SimulationBean> SimulationPaperList;
}
