/*
 * Version-check request; V_System starts as "Android" unless a caller assigns another value.
 */
package com.calmeto.mops.manager.request;

public class AppUpdateParam extends BaseParam {
    public String App_key;
    public int V_App;
    public String V_Question;
    public String sVersion;
    public String V_System = "Android";
}
