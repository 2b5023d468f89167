/*
 * Stacks at most the first two children top to bottom. onMeasure measures the first child at its
 * own requested height and then gives the second exactly the height that is left. onLayout places
 * them one under the other using only those measured sizes, so it depends on measurement having
 * run first. Any children after the second are neither measured nor laid out.
 */
package com.calmeto.mops.widget.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two children, one above the other: the main content on top, at its own layout_height (a fixed
 * height or wrap_content; match_parent leaves no room for the panel), and the panel below it,
 * filling the rest. The panel does not slide.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the spec size whatever its mode, so under AT_MOST or UNSPECIFIED
        // the layout still reports the full size it was given.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // Both children get the padded width exactly; Math.max stops it going negative when the
        // horizontal padding is wider than the view.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        View main = getChildAt(0);
        View panel = getChildAt(1);

        int mainHeight = 0;
        if (main != null) {
            // getChildMeasureSpec resolves the main child's layout_height against the parent spec
            // less the vertical padding; for example, wrap_content under EXACTLY 800 with no
            // padding becomes AT_MOST 800.
            main.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, verticalPadding,
                    main.getLayoutParams().height));
            mainHeight = main.getMeasuredHeight();
        }
        int panelHeight = 0;
        if (panel != null) {
            int panelHeightSpec;
            // With no height limit there is no remainder to fill, so the panel is measured at its
            // own layout_height instead.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                panelHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding + mainHeight,
                        panel.getLayoutParams().height);
            } else {
                // Example: spec 800, padding 20 and main 300 give the panel exactly 480; a main
                // child taller than the space makes rest negative, which is clamped to 0.
                int rest = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding - mainHeight;
                panelHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, rest), MeasureSpec.EXACTLY);
            }
            panel.measure(childWidthSpec, panelHeightSpec);
            panelHeight = panel.getMeasuredHeight();
        }
        // resolveSize fits the stacked sum to the parent spec: EXACTLY returns the spec size and
        // AT_MOST caps the sum at it.
        setMeasuredDimension(width, resolveSize(verticalPadding + mainHeight + panelHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < Math.min(2, getChildCount()); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
            // The next child starts where this one ended, matching the order the heights were
            // added in onMeasure.
            top += child.getMeasuredHeight();
        }
    }
}
