/*
 * Serializable record pairing jieID and zhangID with flags for whether the item was done or
 * answered wrongly.
 */
package com.calmeto.mops.common;

import java.io.Serializable;

public class ZhangJIeBean implements Serializable{
	public String jieID;
	public String zhangID;
	public boolean isZuo;//是否做过
	public boolean isError;//是否错误
	public String oid;
}
