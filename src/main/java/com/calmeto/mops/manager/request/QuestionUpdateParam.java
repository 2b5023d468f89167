/*
 * Request carrying an app key and a version string for question updates.
 */
package com.calmeto.mops.manager.request;

import java.io.Serializable;

public class QuestionUpdateParam extends BaseParam implements Serializable {
    public String App_key;
    public String sVersion;
}
