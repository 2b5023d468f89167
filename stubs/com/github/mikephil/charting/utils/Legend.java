/* Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which is not served: only the members this app calls. */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Settings of the legend: a square in the data set's colour followed by its label. */
public class Legend {

    /** Only the form this app uses. */
    public enum LegendForm {
        SQUARE
    }

    private LegendForm mForm = LegendForm.SQUARE;
    private float mTextSize = 9f;
    private int mTextColor = Color.BLACK;
    private float mFormSize = 8f;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    /** Size in dp. */
    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /** Size in dp. */
    public float getFormSize() {
        return mFormSize;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }
}
