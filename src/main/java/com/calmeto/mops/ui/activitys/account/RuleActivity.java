/*
 * Lets the user pick one rule for removing wrongly answered questions, from a list held on the
 * application object. onCreate shows MyApplication's removeList through RuleAdapter. A tap calls
 * setOnItemCheck, which stores that rule's index in the user data and in
 * MyApplication.removeIndex, shows the rule's title, redraws the list and sends the choice with
 * getRemoves. A row shows its check image only when its index equals removeIndex.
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
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.response.RemoveBean;
import com.calmeto.mops.manager.service.user.UserService;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 错题移除规则
 */
public class RuleActivity extends BaseActivity {

    private ListView mListView;
    private RuleAdapter adapter;
    /**
     * Same object as MyApplication.removeList, so the adapter and the application share one list.
     */
    private ArrayList<RemoveBean> list;

    /**
     * The reply to getRemoves (request code 12) is not handled; success and failure are both
     * ignored.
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
        setContentView(R.layout.fragment_merchant);
        getToolBar().setTitle("错题移除规则");
        // removeList must be filled before this screen opens, because getCount calls list.size().
        list = MyApplication.getInstance().removeList;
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

    public class RuleAdapter extends SimpleBaseAdapter<RemoveBean> {

        public void setOnItemCheck(int positon) {
            // index is the rule's own value from RemoveBean, not the row position; for example,
            // tapping row 2 whose bean has index 5 stores 5.
            int index = list.get(positon).index;
            UserInfoManager.getInstance().getUserData().removeCount = index;
            // removeIndex must be set before notifyDataSetChanged, which redraws check marks from
            // it, and before getRemoves, which sends it.
            MyApplication.getInstance().removeIndex = index;
            ToastUtil.show(mContext,list.get(positon).title);
            notifyDataSetChanged();
            getRemoves();
        }

        public RuleAdapter (Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public RemoveBean getItem(int position) {
            return list.get(position);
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
        public View getItemView(int position, View convertView, SimpleBaseAdapter<RemoveBean>.ViewHolder holder) {
            ImageView iv = (ImageView) holder.getView(R.id.iv_image);
            TextView tv_text = (TextView) holder.getView(R.id.tv_text);
            tv_text.setText(getItem(position).title);

            // Non-matching rows use INVISIBLE rather than GONE, so the image keeps its space in
            // the row either way.
            if (MyApplication.getInstance().removeIndex == (getItem(position).index)) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    public void getRemoves() {
        // Sends the user data and the current removeIndex under request code 12.
        getConnection().doGet(12, new UserService().getRemoveDip(UserInfoManager.getInstance().getUserData(), MyApplication.getInstance().removeIndex), false);
    }
}
