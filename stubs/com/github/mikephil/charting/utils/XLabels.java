/* Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which is not served: only the members this app calls. */
package com.github.mikephil.charting.utils;

/** Settings of the x-axis labels; the chart draws them under the data. */
public class XLabels {

    /** Only the position this app uses. */
    public enum XLabelPosition {
        BOTTOM
    }

    private float mTextSize = 10f;
    private int mSpaceBetweenLabels = 4;
    private XLabelPosition mPosition = XLabelPosition.BOTTOM;
    private boolean mAvoidFirstLastClipping;
    private boolean mAdjustXLabels = true;

    /** Size in dp. */
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    /** Minimum gap between two drawn labels, in characters; labels that would come closer are skipped. */
    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }

    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public void setPosition(XLabelPosition position) {
        mPosition = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public void setAdjustXLabels(boolean enabled) {
        mAdjustXLabels = enabled;
    }
}
