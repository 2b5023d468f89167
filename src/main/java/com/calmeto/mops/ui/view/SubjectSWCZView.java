/*
 * Shows a self-assessment question with two choices, one meaning the learner can solve it and one
 * meaning they cannot, and records the choice as the answer and as right or wrong. onResume builds
 * the choice grid once through initData; a click is accepted only while checkZuo() returns true
 * and is then recorded by checkItem. Unless isFan is set, both paths reveal the answer, the
 * analysis and the knowledge point, which is fetched from the database on a background task, and
 * show either a right or wrong icon or the tv_wei notice.
 */
package com.calmeto.mops.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.manager.config.DataBean;
import com.calmeto.mops.manager.db.dao.kenDAO;
import com.calmeto.mops.ui.adapter.SubjectAdapter;
import com.calmeto.mops.ui.base.BaseSubjectChildView;
import com.calmeto.mops.utils.HTMLUtils;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.CustomGridView;

import java.util.ArrayList;

public class SubjectSWCZView extends BaseSubjectChildView implements
        android.view.View.OnClickListener {

    private ArrayList<DataBean> list;
    private SubjectAdapter adapter;
    private CustomGridView mGridView;
    private TextView tv_da, tv_jx, tv_zsd;
    private View layout_da, layout_jx, layout_ts;
    private ImageView iv_is;
    private int selectPositon = -1;
    private int suceedindex = 3;


    public SubjectSWCZView(Context context) {
        super(context, R.layout.view_subject_dan);
    }


    @Override
    public void onCreate() {
        // list holds the two choices added in initData; the answer, analysis and hint panels start
        // hidden until a choice is made or the analysis is shown on entry.
        list = new ArrayList<DataBean>();
        mGridView = (CustomGridView) viewById(R.id.mGridView);
        tv_da = (TextView) viewById(R.id.tv_da);
        tv_jx = (TextView) viewById(R.id.tv_jx);
        tv_zsd = (TextView) viewById(R.id.tv_zsd);
        iv_is = (ImageView) viewById(R.id.iv_is);
        layout_ts = viewById(R.id.layout_ts);
        layout_jx = viewById(R.id.layout_jx);
        layout_da = viewById(R.id.layout_da);
        layout_jx.setVisibility(View.GONE);
        layout_ts.setVisibility(View.GONE);
        layout_da.setVisibility(View.GONE);
    }

    /**
     * 显示解析界面
     */
    private void showJiexiView() {
        layout_da.setVisibility(View.VISIBLE);
        MyLog.debug(getClass(), "==============getGroup().sAnswer:" + getGroup().sAnswer);
        // Plain <p> and </p> tags are stripped from sAnswer before display, while the analysis
        // text goes through HTMLUtils.foHtml instead.
        String da = getGroup().sAnswer.replaceAll("<p>", "");
        da = da.replaceAll("</p>", "");
        tv_da.setText(da);
        layout_jx.setVisibility(View.VISIBLE);
        layout_ts.setVisibility(View.VISIBLE);
        tv_jx.setText(HTMLUtils.foHtml(getGroup().iComment));
    }

    @Override
    public void onResume() {
        loadData();
    }

    private void loadData() {
        // adapter is null only before the first initData, so the grid is built once per view.
        if (Utils.isNull(adapter)) {
            initData();
        }
    }

    private void loadDataSoucre(final int type) {
        // the knowledge point is only loaded once
        if (type != 2 || Utils.isNull(tv_zsd.getText())) {
            new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    Object obj = null;
                    switch (type) {
                        case 2:
                            kenDAO dao = new kenDAO();
                            // Looks up the knowledge point by the question's uKen; onPostExecute
                            // puts it through HTMLUtils.foHtml on the UI thread.
                            obj = dao.getKenInfo(getGroup().uKen);
                            break;
                    }
                    return obj;
                }

                @Override
                protected void onPostExecute(Object result) {
                    switch (type) {
                        case 2:
                            tv_zsd.setText(HTMLUtils.foHtml(result.toString()));
                            break;
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {
    }

    private final int HANLDER_INIT = 1;
    private Handler mHander = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case HANLDER_INIT:
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Refreshes the title on every call but adds the two choices and the click listener only while
     * adapter is null, so the list never gets duplicate entries.
     */
    public void initData() {
        initTitle();
        if (adapter == null) {
            DataBean db = new DataBean();
            db.aBoolean = true;
            db.value = "这题我会,核对答案";
            list.add(db);
            DataBean db2 = new DataBean();
            db2.aBoolean = true;
            db2.value = "这题我不会,查看答案";
            list.add(db2);
            adapter = new SubjectAdapter(mContext, list);
            mGridView.setAdapter(adapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Clicks are ignored unless checkZuo() allows answering; the clicked item is
                    // highlighted before checkItem records it.
                    if (checkZuo()) {
                        adapter.setOnItemCheck(position);
                        checkItem(position);
                    }
                }
            });
        }
        // When the analysis is to be shown on entry and isFan is off, the earlier choice is
        // restored from the stored result: a correct answer re-checks item 0, a wrong one item 1.
        if (!MyApplication.getInstance().isFan && isShowJiexi()) {
            showJiexiView();
            loadDataSoucre(2);
            if (getGroup().isZ) {
                if (getGroup().isOK) {// 对
                    adapter.setOnItemCheck(0);
                    iv_is.setImageDrawable(mContext.getResources().getDrawable(
                            R.mipmap.feifangzhen_icon_zhengque));
                } else {
                    adapter.setOnItemCheck(1);
                    iv_is.setImageDrawable(mContext.getResources().getDrawable(
                            R.mipmap.radio_icon_cuowu));
                }
            } else {
                // Without isZ no verdict icon is shown; the tv_wei notice takes its place.
                viewById(R.id.tv_wei).setVisibility(View.VISIBLE);
                iv_is.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Position 0 stores the first choice's answer and counts as correct; any other position stores
     * the second and counts as wrong.
     */
    public void checkItem(int position) {
        if (position == 0) {// 会做
            getGroup().myAnswer = "会做";
            setOK(true);
        } else {
            getGroup().myAnswer = "不会做";
            setOK(false);
        }
        // Same reveal as in initData, except the grid selection is left as the click already set
        // it.
        if (!MyApplication.getInstance().isFan) {
            showJiexiView();
            loadDataSoucre(2);
            if (getGroup().isZ) {
                if (getGroup().isOK) {// 对
                    iv_is.setImageDrawable(mContext.getResources().getDrawable(
                            R.mipmap.feifangzhen_icon_zhengque));
                } else {
                    iv_is.setImageDrawable(mContext.getResources().getDrawable(
                            R.mipmap.radio_icon_cuowu));
                }
            } else {
                viewById(R.id.tv_wei).setVisibility(View.VISIBLE);
                iv_is.setVisibility(View.GONE);
            }
        }
    }
}
