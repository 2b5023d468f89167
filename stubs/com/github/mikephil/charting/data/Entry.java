/* Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which is not served: only the members this app calls. */
package com.github.mikephil.charting.data;

/** One value of a data set, at the x position xIndex. */
public class Entry {

    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
