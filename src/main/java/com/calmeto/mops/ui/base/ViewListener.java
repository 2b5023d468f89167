/*
 * Callback interface through which a caller is told that the data view should be shown.
 */
package com.calmeto.mops.ui.base;

public  interface ViewListener {
    /**
     * 显示数据view 的回调
     */
    void onShowDataView();
}
