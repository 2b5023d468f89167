package com.calmeto.mops.widget.tab.listener;

/**
 * Called only for taps, with the tab's index from 0; setting tab data never calls either method.
 */
public interface OnTabSelectListener {

    /** A tab other than the current one was tapped and is now selected. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
