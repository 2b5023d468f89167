package com.calmeto.mops.widget;

import android.view.View;

import com.calmeto.mops.ui.adapter.base.ViewPagerAdapter;

import java.util.List;

/**
 * Pager over the question pages; see ViewPagerAdapter.
 */
public class GuidePageAdapter extends ViewPagerAdapter {

    public GuidePageAdapter(List<? extends View> views) {
        // Adds nothing to ViewPagerAdapter; the views go straight to it.
        super(views);
    }
}
