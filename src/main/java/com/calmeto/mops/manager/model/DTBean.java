/*
 * Serializable key/value pair that also carries an image resource id.
 */
package com.calmeto.mops.manager.model;

public class DTBean extends BaseResult {
    public int resId;//图片资源Id
    public String key;
    public String value;
    public DTBean(){}

}
