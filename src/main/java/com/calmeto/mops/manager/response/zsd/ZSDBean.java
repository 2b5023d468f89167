/*
 * Serializable wrapper that holds a list of ZSDResult entries in zlist.
 */
package com.calmeto.mops.manager.response.zsd;

import java.io.Serializable;
import java.util.ArrayList;

public class ZSDBean implements Serializable {
    public ArrayList<ZSDResult> zlist;
}
