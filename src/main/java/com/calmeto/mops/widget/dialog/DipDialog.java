/*
 * Popup window listing the chapters of one exam, read from the local database by ChapterInfoDAO.
 * The constructor builds the list view and an adapter over the shared chapters list. initData
 * fills that list on a background thread and refreshes the adapter on the UI thread. A row tap
 * passes the chapter at that position to the listener. Until the first initData has finished, the
 * list is empty.
 */
package com.calmeto.mops.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.manager.db.bean.ChapterInfoBean;
import com.calmeto.mops.manager.db.dao.ChapterInfoDAO;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;

import java.util.ArrayList;

/**
 * Drop-down list of a question bank's chapters, shown under the app bar.
 */
public class DipDialog extends PopupWindow {

    private DialogOnItemSelectedListener listener;
    /**
     * Shared by the adapter and the click handler. It is changed only in onPostExecute on the UI
     * thread, so the row positions the list shows and this list stay in step.
     */
    private ArrayList<ChapterInfoBean> chapters = new ArrayList<ChapterInfoBean>();
    private ChapterAdapter adapter;

    public interface DialogOnItemSelectedListener {
        void onSelected(ChapterInfoBean qv);
    }

    public DipDialog(Context context, DialogOnItemSelectedListener listener) {
        super(context);
        this.listener = listener;
        // Inflated without a parent, so the popup's own width and height, set below, decide its
        // size.
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.dipdialog_list, null);
        adapter = new ChapterAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller dismisses the popup.
                DipDialog.this.listener.onSelected(chapters.get(position));
            }
        });
        setContentView(listView);
        // As wide as the screen allows and only as tall as its rows.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a tap outside or back closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Loads the chapters of the exam type off the UI thread, then refreshes the list.
     */
    public void initData(final String examId) {
        new AsyncTask<Void, Void, ArrayList<ChapterInfoBean>>() {
            @Override
            protected ArrayList<ChapterInfoBean> doInBackground(Void... params) {
                try {
                    // Runs on a worker thread. Any exception from the DAO is printed and treated
                    // as no result.
                    return new ChapterInfoDAO().getAllChapterInfo(examId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<ChapterInfoBean> result) {
                // Cleared even when the load fails, so a failed reload shows an empty list rather
                // than the previous exam's chapters.
                chapters.clear();
                if (result != null) {
                    chapters.addAll(result);
                }
                // onPostExecute runs on the UI thread, which is required both for changing the
                // adapter's data and for this notify.
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private class ChapterAdapter extends SimpleBaseAdapter<ChapterInfoBean> {

        public ChapterAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // Reads the outer list directly, so the count is always what the popup currently
            // holds.
            return chapters.size();
        }

        @Override
        public ChapterInfoBean getItem(int position) {
            return chapters.get(position);
        }

        @Override
        public int getItemResource() {
            return R.layout.dipdialog_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            // Each row shows only the chapter's sName.
            TextView name = holder.getView(R.id.dipdialog_name);
            name.setText(getItem(position).sName);
            return convertView;
        }
    }
}
