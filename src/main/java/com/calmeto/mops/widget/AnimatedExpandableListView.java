/*
 * Expandable list whose adapter base class routes the framework's child callbacks to two abstract
 * methods, getRealChildView and getRealChildrenCount. Subclasses implement those instead of
 * getChildView and getChildrenCount. The view itself adds only constructors and keeps
 * ExpandableListView's own expand and collapse behaviour.
 */
package com.calmeto.mops.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView for adapters that extend AnimatedExpandableListAdapter. Groups expand and
 * collapse at once, without animation.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Subclasses supply the children through getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Passes every argument on unchanged, so convertView recycling and isLastChild work as
            // in a plain BaseExpandableListAdapter.
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The list sees exactly the real count, so a group that reports 0 shows no children
            // when expanded.
            return getRealChildrenCount(groupPosition);
        }
    }
}
