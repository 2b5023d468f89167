/*
 * Plain record filled by StringManager.formatData from comma-separated fields.
 */
package com.calmeto.mops.manager.config;

public class Da {
    public boolean status;
    public String title;
    public String money;
    public String tag;
}
