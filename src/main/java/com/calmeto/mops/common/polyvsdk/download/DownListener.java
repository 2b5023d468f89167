/*
 * Callback interface that receives a download status as one string.
 */
package com.calmeto.mops.common.polyvsdk.download;

public interface DownListener {

    void onDownListener(String status);
}
