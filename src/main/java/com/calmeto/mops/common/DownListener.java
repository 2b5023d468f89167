/*
 * Callback for a download's outcome, which is passed as a String, not a boolean.
 */
package com.calmeto.mops.common;

public interface DownListener {
    /**
     * 下载结果
     */
    public void onDownResult(String isSuccess);

}
