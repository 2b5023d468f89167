/*
 * Serializable wrapper that holds a list of AskingModel entries in its model field.
 */
package com.calmeto.mops.manager.response.asking;

import java.io.Serializable;
import java.util.ArrayList;

public class AskingResult implements Serializable {
    public ArrayList<AskingModel> model;
}
