package com.calmeto.mops.ui.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter that inflates getItemResource() per row and keeps a ViewHolder as the row's tag.
 * Subclasses hold the data themselves (several inner subclasses read their enclosing class's
 * list), so this class declares no other visible fields than mContext.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;

    public SimpleBaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 行布局 id
     */
    public abstract int getItemResource();

    /**
     * Fills the row and returns convertView.
     */
    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    @Override
    public T getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getItemResource(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    public class ViewHolder {
        private SparseArray<View> views = new SparseArray<View>();
        private View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        /**
         * findViewById on the row, cached.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
