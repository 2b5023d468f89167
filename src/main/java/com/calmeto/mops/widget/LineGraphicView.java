package com.calmeto.mops.widget;

import android.content.Context;
import android.view.View;

/**
 * Line graph view. DTFragment only declares a field of this type and draws with LineChart.
 */
public class LineGraphicView extends View {

    public LineGraphicView(Context context) {
        // Without a (Context, AttributeSet) constructor this view cannot be inflated from XML.
        super(context);
    }
}
