package com.calmeto.mops.widget.tab;

import android.view.View;

import com.calmeto.mops.ui.adapter.base.ViewPagerAdapter;

import java.util.List;

/**
 * Pager over views (not fragments, despite the name); see ViewPagerAdapter.
 */
public class MyFragmentPageAdapter extends ViewPagerAdapter {

    /**
     * Adds no behaviour of its own; all paging comes from ViewPagerAdapter.
     */
    public MyFragmentPageAdapter(List<? extends View> views) {
        super(views);
    }
}
