/*
 * Shows a list dialog of choices when the text view is tapped and displays the chosen entry as its
 * text. setActivity with title and data has to be called before a tap, since onClick builds an
 * ArrayAdapter from the stored Activity and data array. It hands that adapter to CustomDialogUtil
 * with this view as the selection listener. onSelect then writes the chosen string and reports its
 * index to OnSelectedListener.
 */
package com.calmeto.mops.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;

public class MerchantQueryTextView extends TextView implements View.OnClickListener, CustomDialogUtil.onListSelectListener {
    public String[] data;
    private Activity activity;
    private Context context;
    public String title;
    public OnSelectedListener listener;

    public interface OnSelectedListener {
        void onSelected(int position);
    }

    public CustomDialogUtil cdu;

    public MerchantQueryTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MerchantQueryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MerchantQueryTextView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.setOnClickListener(this);
        getMerchantInfo();
    }

    private void getMerchantInfo() {

    }

    public Activity getActivity() {
        return activity;
    }

    public void setOnSelectedListener(OnSelectedListener mlistener) {
        this.listener = mlistener;
    }

    public void setActivity(Activity mactivity, String mtitle, String[] mdata) {
        title = mtitle;
        data = mdata;
        activity = mactivity;
    }

    /**
     * Replaces only the Activity, so title and data keep their earlier values.
     */
    public void setActivity(Activity mactivity) {
        this.activity = mactivity;
    }

    @Override
    public void onClick(View v) {
        ArrayAdapter<String> ad = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, data);
        // Each tap creates a new CustomDialogUtil and keeps it in cdu.
        cdu = new CustomDialogUtil();
        cdu.showListDialog(activity, title, ad, this);
        cdu.show();
    }

    @Override
    public void onSelect(int position) {
        // position indexes the same array the adapter was built from, so it maps straight back to
        // the chosen string.
        this.setText(data[position]);
        if (!Utils.isNull(listener)) {
            listener.onSelected(position);
        }
    }
}
