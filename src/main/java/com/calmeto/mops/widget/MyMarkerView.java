package com.calmeto.mops.widget;

import android.content.Context;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;

import java.text.DecimalFormat;

/**
 * Chart marker showing the selected score. The layout must hold a TextView with id tvContent.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        // At most one decimal, e.g. 85.0 shows "85" and 72.46 shows "72.5"; the separator follows
        // the default locale.
        tvContent.setText(new DecimalFormat("0.#").format(e.getVal()));
    }
}
