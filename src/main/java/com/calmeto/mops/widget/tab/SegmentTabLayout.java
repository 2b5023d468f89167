/*
 * Builds one TextView for each title inside an outlined LinearLayout and keeps the selected index
 * in mCurrentTab. setTabData and setTabWidth both call buildTabs, which throws away and recreates
 * every tab and then repaints through updateTabs; the selected index survives these rebuilds. Taps
 * go through selectTab, which fires onTabReselect for the current tab or moves the selection,
 * repaints and then calls onTabSelect. Every pixel size is a dp value multiplied by the density
 * read once in the constructor.
 */
package com.calmeto.mops.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mops.widget.tab.listener.OnTabSelectListener;

/**
 * Segmented control: a row of text tabs inside a blue outline. The selected tab is filled blue
 * with white text, the others show blue text. The first tab is selected at the start.
 */
public class SegmentTabLayout extends FrameLayout {

    private static final int COLOR = 0xFF1C90D9;

    private final LinearLayout mTabsContainer;
    /**
     * Read once; the corner radius, stroke, padding and tab width are all dp values multiplied by
     * it.
     */
    private final float mDensity;
    /**
     * Empty until setTabData, so calling setTabWidth first builds no tabs.
     */
    private String[] mTitles = new String[0];
    /** Width of each tab in px; 0 means the tabs share the width equally. */
    private int mTabWidth;
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTabsContainer = new LinearLayout(context);
        GradientDrawable outline = new GradientDrawable();
        outline.setCornerRadius(4 * mDensity);
        // A stroke of 1 dp rounded to whole pixels; at density 1.5, Math.round gives 2 px.
        outline.setStroke(Math.round(mDensity), COLOR);
        mTabsContainer.setBackground(outline);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabData(String[] titles) {
        mTitles = titles;
        // A selection past the end of the new titles resets to the first tab; for example, tab 2
        // selected with two titles gives tab 0.
        if (mCurrentTab >= titles.length) {
            mCurrentTab = 0;
        }
        buildTabs();
    }

    /** Sets the width of each tab, in dp. */
    public void setTabWidth(float dp) {
        // Example: 80 dp at density 2 gives 160 px. A value that rounds to 0 or below brings back
        // equal shares, because buildTabs tests mTabWidth > 0.
        mTabWidth = Math.round(dp * mDensity);
        buildTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    private void buildTabs() {
        // The old tabs and their click listeners are dropped; every rebuild makes new views.
        mTabsContainer.removeAllViews();
        // 12 dp of horizontal and 4 dp of vertical padding; at density 3 that is 36 px and 12 px.
        int paddingH = Math.round(12 * mDensity);
        int paddingV = Math.round(4 * mDensity);
        for (int i = 0; i < mTitles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(mTitles[i]);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(paddingH, paddingV, paddingH, paddingV);
            // A final copy of the index, so each listener selects its own tab.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            // A set width gives every tab that fixed width, so the tabs may add up to more or less
            // than the container; with no width set, zero width and weight 1 split the row
            // equally.
            LinearLayout.LayoutParams params = mTabWidth > 0
                    ? new LinearLayout.LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            mTabsContainer.addView(tab, params);
        }
        updateTabs();
    }

    private void selectTab(int position) {
        // Reselecting only notifies; nothing is repainted.
        if (position == mCurrentTab) {
            if (mListener != null) {
                mListener.onTabReselect(position);
            }
            return;
        }
        // Updated and repainted before onTabSelect, so listeners see the new state.
        mCurrentTab = position;
        updateTabs();
        if (mListener != null) {
            mListener.onTabSelect(position);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            if (i == mCurrentTab) {
                // A new drawable on each update fills the selected tab, with the same corner
                // radius as the outline.
                GradientDrawable fill = new GradientDrawable();
                fill.setCornerRadius(4 * mDensity);
                fill.setColor(COLOR);
                tab.setBackground(fill);
                tab.setTextColor(Color.WHITE);
            } else {
                // Unselected tabs lose their fill, so the container's outline shows through behind
                // them.
                tab.setBackground(null);
                tab.setTextColor(COLOR);
            }
        }
    }
}
