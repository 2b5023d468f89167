/*
 * Shows the question-switching mode screen as a list with one fixed row describing the mode.
 * RuleAdapter holds no data of its own and reports a single row. A tap on a row passes its
 * position to setOnItemCheck.
 */
package com.calmeto.mops.ui.activitys.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseActivity;

/**
 * 切题模式
 */
public class PatternActivity extends BaseActivity {

    private ListView mListView;
    private RuleAdapter adapter;

    /**
     * The network callbacks from BaseActivity are left empty because this screen sends no request.
     */
    @Override
    public void onSucceed(int what, BaseResp result) {

    }

    @Override
    public void onFailed(int what, String errorMsg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the fragment_merchant layout, which must contain a ListView with id mListView.
        setContentView(R.layout.fragment_merchant);
        getToolBar().setTitle("切题模式");
        initUI();
    }
    private void  initUI(){
        mListView = (ListView) findViewById(R.id.mListView);
        adapter = new RuleAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setOnItemCheck(position);
            }
        });
    }

    public class RuleAdapter extends SimpleBaseAdapter<String> {

        public void setOnItemCheck(int positon) {
        }

        public RuleAdapter (Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // Fixed at one row, so the position given to getItemView and the click listener is
            // always 0.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemResource() {
            return R.layout.rule_item_s;
        }

        @Override
        public View getItemView(int position, View convertView, SimpleBaseAdapter<String>.ViewHolder holder) {
            ImageView iv = (ImageView) holder.getView(R.id.iv_image);
            TextView tv_text = (TextView) holder.getView(R.id.tv_text);
            // Same text for every row regardless of position; nothing is read from the adapter's
            // items.
            tv_text.setText("回答正确下一题，错误查看答案");
            return convertView;
        }
    }
}
