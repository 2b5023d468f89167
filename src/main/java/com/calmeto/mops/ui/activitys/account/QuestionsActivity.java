/*
 * Lists the user's submitted questions for the current chapter, with a toolbar search whose text
 * is sent with the request. Tapping a question opens a dialog with its reply. When asking is
 * enabled, onCreate builds the UI and requests page 1 through getData. The reply arrives in
 * onSucceed, which either fills the list through initData or shows an empty message that depends
 * on whether a search text is set. isRemove records whether the search box is in the toolbar. The
 * back key and the left action both go through gotoBack, which first closes an open search and
 * reloads, and only finishes the activity when none is open.
 */
package com.calmeto.mops.ui.activitys.account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.response.asking.AskingModel;
import com.calmeto.mops.manager.response.asking.AskingResult;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.user.UserService;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.ViewUtil;
import com.calmeto.mops.widget.EditTextWithDelete;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;

/**
 * 我的提问
 */
public class QuestionsActivity extends BaseActivity {

    /**
     * Request code passed to doGet and matched in onSucceed to route the reply.
     */
    private final int CONNT_LOAD = 1;
    /**
     * Page number sent with each request; set to 1 in onCreate and not changed anywhere else here.
     */
    private int page;
    private VasAdapter adapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_coupon);
        getToolBar().setTitle("我的提问");
        page = 1;
        // When asking is off, neither the list nor the toolbar actions are set up, so only the
        // empty message shows.
        if(UserInfoManager.getInstance().isOpenTiWen()){
                initUI();
                getData();
        }else{
            showEmptyView("未开启提问");
        }
    }

    private void getData() {
        // content is null on the first call, since only the search action and gotoBack assign it.
        getConnection().doGet(CONNT_LOAD, new UserService().getAskingList(UserInfoManager.getInstance().getUserData(), content, page, ChapterManager.getInstance().getChapter().id));
    }

    private void initUI() {
        mListView = (ListView) findViewById(R.id.mLoadingMoreListView);
        getToolBar().setImageRightIcon(R.mipmap.tiwen_nav_icon_soushuo);
        getToolBar().setRightActionBarOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search box is inflated once and kept; later opens reattach the same
                // instance.
                if (editText == null) {
                    editText = (EditTextWithDelete) ViewUtil.inflatetView(QuestionsActivity.this, R.layout.search_);
                    isRemove = true;
                    getToolBar().getCenterLayout().addView(editText);
                }
                // Re-adds the box only after gotoBack removed it, so it is never added to the
                // layout twice.
                if (!isRemove) {
                    isRemove = true;
                    getToolBar().getCenterLayout().addView(editText);
                }
                getToolBar().setTitle("");
                editText.requestFocus();
                // Every press of the search icon sends the current text, so the icon also acts as
                // the submit button.
                content = editText.getText().toString();
                getData();
            }
        });

        getToolBar().setLeftActionBarOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBack();
            }
        });
    }

    private void gotoBack() {
        // With the search open, back closes it, clears content and reloads the unfiltered list
        // instead of leaving. Example: open search, type, press back once to get the full list,
        // press back again to finish.
        if (isRemove) {
            isRemove = false;
            getToolBar().getCenterLayout().removeView(editText);
            getToolBar().setTitle("我的提问");
            content = "";
            getData();
        } else {
            finish();
        }
    }

    private EditTextWithDelete editText;
    private boolean isRemove;
    private String content;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean valueRet = false;

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            valueRet = true;
            gotoBack();
        } else {
            valueRet = super.onKeyDown(keyCode, event);
        }

        return valueRet;
    }

    @Override
    public void onSucceed(int what, BaseResp result) {
        // The progress dialog is dismissed on every reply, before the request code is checked.
        SimpleProgressDialog.dismiss();
        switch (what) {
            case CONNT_LOAD:
                try {
                    AskingResult response = BaseService.parseJsonData(result,
                            AskingResult.class);
                    // A null result, a null model list and an empty list all count as no data.
                    if (Utils.isNull(response) || Utils.isNull(response.model)
                            || response.model.isEmpty()) {
                        showEmptyView();
                    } else {
                        initData(response.model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is shown the same way as an empty result.
                    showEmptyView();
                }
                break;
        }
    }

    private void showEmptyView() {
        // The empty message depends on the search text: "no matching results" when Utils.isNull
        // reports a text is set, "no question records" otherwise.
        if (!Utils.isNull(content)) {
            showEmptyView("未搜索到相关结果！");
        } else {
            showEmptyView("暂无提问记录");
        }
    }

    private ArrayList<AskingModel> list;

    /**
     * Stores the reference only; the adapter reads list on every call, so notifyDataSetChanged is
     * enough to show new data. The click listener set below also reads list at click time.
     */
    private void initData(ArrayList<AskingModel> modelArrayList) {
        list = modelArrayList;
        if (adapter == null) {
            adapter = new VasAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSleepDialog(list.get(position));
            }
        });
    }

    public class VasAdapter extends SimpleBaseAdapter<AskingModel> {
        public VasAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // Reads the activity's list field directly, so initData must assign list before the
            // adapter is attached, which it does.
            return list.size();
        }

        @Override
        public AskingModel getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_question;
        }

        @Override
        public View getItemView(int position, View convertView, SimpleBaseAdapter<AskingModel>.ViewHolder holder) {
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_wcsj = (TextView) convertView.findViewById(R.id.tv_wcsj);
            TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            AskingModel m = getItem(position);
            // For a null item the fields are not set, so a recycled row keeps its previous texts.
            if (!Utils.isNull(m)) {
                tv_name.setText(m.QuesContent);
                tv_wcsj.setText("提交时间：" + m.PutQuesTime);
                tv_status.setText(m.Status);
            }
            return convertView;
        }
    }

    AlertDialog daa;

    /**
     * Shows the question and its reply in a dialog. daa is kept in a field so the button's
     * listener can dismiss it.
     */
    public void showSleepDialog(AskingModel m) {
        View v = View.inflate(this, R.layout.tiwen_dialog, null);
        TextView tv_info = (TextView) v.findViewById(R.id.tv_info);
        tv_info.setText(m.QuesContent);
        TextView tv_huifu = (TextView) v.findViewById(R.id.tv_huifu);
        tv_huifu.setText(m.AnsContent);
        daa = new CustomDialogUtil().showDialog(this, v, "知道了", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                daa.dismiss();
            }
        }, null);
        daa.show();
    }

    @Override
    public void onFailed(int what, String msg) {
        // Every failure shows the no-records message, even while a search is active.
        SimpleProgressDialog.dismiss();
        showEmptyView("暂无提问记录");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the model list taken from the reply itself, since initData stored that reference.
        if (!Utils.isNull(list)) {
            list.clear();
            list = null;
        }
    }
}
