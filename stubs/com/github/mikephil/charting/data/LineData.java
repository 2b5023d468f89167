/* Stand-in for MPAndroidChart 1.x (com.github.mikephil.charting), which is not served: only the members this app calls. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/** The x labels of a line chart and its one data set. */
public class LineData {

    private final ArrayList<String> mXVals;
    private final LineDataSet mDataSet;

    public LineData(ArrayList<String> xVals, LineDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    public ArrayList<String> getXVals() {
        return mXVals;
    }

    public LineDataSet getDataSet() {
        return mDataSet;
    }
}
