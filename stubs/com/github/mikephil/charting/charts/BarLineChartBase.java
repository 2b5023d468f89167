/* Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which is not served: only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

/**
 * The settings shared by charts with axes. The charts of this stand-in only draw their data: they
 * have no touch handling, so the touch, highlight and marker settings are only kept.
 */
public abstract class BarLineChartBase extends View {

    /** Only the border this app uses. */
    public enum BorderPosition {
        BOTTOM
    }

    protected boolean mStartAtZero = true;
    protected boolean mDrawYValues = true;
    protected boolean mDrawBorder = true;
    protected BorderPosition[] mBorderPositions = { BorderPosition.BOTTOM };
    protected int mBorderColor = Color.BLACK;
    /**
     * Empty by default; MPAndroidChart shows "Description" until this is set.
     */
    protected String mDescription = "";
    protected boolean mInvertYAxis;
    protected final XLabels mXLabels = new XLabels();
    protected final YLabels mYLabels = new YLabels();
    protected final Legend mLegend = new Legend();

    private boolean mHighlightEnabled = true;
    private boolean mHighlightIndicatorEnabled = true;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private MarkerView mMarkerView;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** When true the y axis starts at 0 (or lower, for negative values). */
    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    /** When true each value is written above its point. */
    public void setDrawYValues(boolean enabled) {
        mDrawYValues = enabled;
    }

    public void setDrawBorder(boolean enabled) {
        mDrawBorder = enabled;
    }

    public void setBorderPositions(BorderPosition[] positions) {
        mBorderPositions = positions;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /** Text written at the bottom right; empty for none. */
    public void setDescription(String description) {
        mDescription = description;
    }

    /** When true the smallest values are drawn at the top. */
    public void setInvertYAxisEnabled(boolean enabled) {
        mInvertYAxis = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
        mHighlightIndicatorEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public XLabels getXLabels() {
        return mXLabels;
    }

    public YLabels getYLabels() {
        return mYLabels;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Draws the chart again; this stand-in draws at once, without animation. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** Draws the chart again; this stand-in draws at once, without animation. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Nothing to do: there is no zoom, so the whole chart is always in view. */
    public void centerViewPort(int xIndex, float yVal) {
    }
}
