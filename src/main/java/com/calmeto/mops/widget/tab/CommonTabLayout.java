/*
 * Builds a row of TextView tabs, one for each CustomTabEntity, and keeps the selected index in
 * mCurrentTab. setTabData rebuilds the row and repaints it. Each tab's click goes to selectTab,
 * which either reports a reselect or moves the selection, repaints through updateTabs and then
 * notifies the listener. updateTabs looks up mTabEntities by child position, so the stored list
 * and the row of views have to stay the same length.
 */
package com.calmeto.mops.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mops.widget.tab.listener.CustomTabEntity;
import com.calmeto.mops.widget.tab.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Row of equal-width tabs, each an icon over a title. The selected tab shows its selected icon and
 * a blue title. The first tab is selected at the start.
 */
public class CommonTabLayout extends FrameLayout {

    private static final int SELECTED_COLOR = 0xFF1C90D9;
    private static final int UNSELECTED_COLOR = 0xFF959595;

    private final LinearLayout mTabsContainer;
    /**
     * Starts empty and the row starts with no children, so updateTabs does nothing before
     * setTabData.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        mTabEntities = tabEntities;
        // The selection is kept if it still fits the new list; otherwise it falls back to the
        // first tab. Example: tab 3 selected and a new list of 2 gives tab 0. An empty list also
        // resets it to 0.
        if (mCurrentTab >= tabEntities.size()) {
            mCurrentTab = 0;
        }
        mTabsContainer.removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(tabEntities.get(i).getTabTitle());
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // A final copy of the index, so each click listener captures its own position rather
            // than the loop variable.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Colours and icons are set once all tabs exist; no listener is called from here.
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    private void selectTab(int position) {
        // Tapping the current tab changes nothing and only fires onTabReselect.
        if (position == mCurrentTab) {
            if (mListener != null) {
                mListener.onTabReselect(position);
            }
            return;
        }
        // The state is updated and repainted before onTabSelect runs, so the listener already sees
        // the new tab selected.
        mCurrentTab = position;
        updateTabs();
        if (mListener != null) {
            mListener.onTabSelect(position);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            CustomTabEntity entity = mTabEntities.get(i);
            boolean selected = i == mCurrentTab;
            tab.setTextColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            // The icon goes in the top slot (left, top, right, bottom), above the title; the ints
            // are drawable resource ids taken from the entity.
            tab.setCompoundDrawablesWithIntrinsicBounds(0,
                    selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon(), 0, 0);
        }
    }
}
