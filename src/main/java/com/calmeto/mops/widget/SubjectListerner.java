/*
 * Declares a callback that passes a selected item's values as varargs.
 */
package com.calmeto.mops.widget;

/**
 * 列表项选择监听
 */

public interface SubjectListerner {
    void onCheckItem(Object... array);
}
