/* Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which is not served: only the members this app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * The values of one line and how it is drawn. This stand-in draws straight lines, so the cubic,
 * fill and highlight settings are only kept.
 */
public class LineDataSet {

    private final ArrayList<Entry> mYVals;
    private final String mLabel;
    private int mColor = Color.BLACK;
    private float mLineWidth = 1f;
    private float mCircleSize = 4f;
    private boolean mDrawCircles = true;
    private boolean mDrawCubic;
    private float mCubicIntensity;
    private boolean mDrawFilled;
    private int mHighLightColor;

    public LineDataSet(ArrayList<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public ArrayList<Entry> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /** Width in dp. */
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    /** Circle radius in dp. */
    public float getCircleSize() {
        return mCircleSize;
    }

    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawCubic(boolean enabled) {
        mDrawCubic = enabled;
    }

    public void setCubicIntensity(float intensity) {
        mCubicIntensity = intensity;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }
}
