/*
 * Single-choice list adapter that draws a pressed or normal radio icon and a title for each
 * DataBean row. A row is marked by position or by key, and when a key is set its match replaces
 * the position result.
 */
package com.calmeto.mops.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.manager.config.DataBean;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.utils.Utils;

import java.util.ArrayList;

public class SubjectAdapter extends SimpleBaseAdapter<DataBean> {

    private ArrayList<DataBean> list;

    /**
     * -1 means no row is selected by position.
     */
    private int selectPositon = -1;

    public String key;

    public SubjectAdapter(Context context, ArrayList<DataBean> list) {
        super(context);
        this.list = list;
    }

    public void setOnItemCheck(int positon) {
        selectPositon = positon;
        notifyDataSetChanged();
    }

    /**
     * Selects by key instead of position; the list redraws so every row re-evaluates its icon.
     */
    public void setOnItemCheck(String key) {
        this.key = key;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemResource() {
        return R.layout.item_subject;
    }

    @Override
    public View getItemView(int position, View convertView, SimpleBaseAdapter<DataBean>.ViewHolder holder) {
        DataBean db = getItem(position);

        ImageView iv = (ImageView) holder.getView(R.id.iv_logo);

        if (position == selectPositon) {
            iv.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_radio_pressed));
        } else {
            iv.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_radio_normal));
        }

        // A non-empty key overrides the position choice, and the match ignores case, so key "a"
        // marks a row whose key is "A".
        if (!Utils.isNull(key)) {
            if (key.equalsIgnoreCase(db.key)) {
                iv.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_radio_pressed));
            } else {
                iv.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.radio_radio_normal));
            }
        }

        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        tv_name.setText(db.getTitle());

        return convertView;
    }

}
