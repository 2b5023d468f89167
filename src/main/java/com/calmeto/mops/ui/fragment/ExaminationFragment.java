/*
 * Lists the mock papers of the current subject and opens a paper's screen when it is clicked.
 * Papers are read from the local PaperInfoDAO on a background thread on every onStart, and again
 * when onLoadData brings a different subject. Each read then asks the server for per-paper
 * summaries, which filterData attaches to the matching PaperInfo. A click stores the paper's oid
 * and requests its answer. While online, an answer with questions is prepared in the background
 * and opens SubjectResultActivity, an empty one opens SubjectActivity, and a failed request opens
 * nothing.
 */
package com.calmeto.mops.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.config.IntentConfig;
import com.calmeto.mops.manager.db.bean.PaperInfo;
import com.calmeto.mops.manager.db.dao.PaperInfoDAO;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.AnswerResult;
import com.calmeto.mops.manager.response.SimulationBean;
import com.calmeto.mops.manager.response.SimulationResult;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.subject.SubjectService;
import com.calmeto.mops.ui.activitys.subject.SubjectActivity;
import com.calmeto.mops.ui.activitys.subject.SubjectResultActivity;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.utils.NetworkManager;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;

/**
 * 模拟试卷列表
 */
public class ExaminationFragment extends BaseFragment {

    private ListView mListView;

    /**
     * Created on the first non-null load; it reads the list field on every call.
     */
    private VasAdapter adapter;

    /**
     * Papers of the current subject; the adapter and filterData both read this field.
     */
    private ArrayList<PaperInfo> list;

    /**
     * Subject whose papers are shown; onLoadData compares against it, ignoring case.
     */
    private String subId;

    public class VasAdapter extends SimpleBaseAdapter<PaperInfo> {
        @SuppressWarnings("deprecation")
        public VasAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PaperInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemResource() {
            return R.layout.examination_item;
        }

        @Override
        public View getItemView(int position, View convertView, SimpleBaseAdapter<PaperInfo>.ViewHolder holder) {
            PaperInfo p = getItem(position);

            ((TextView) holder.getView(R.id.tv_name)).setText(p.sName);
            TextView tv_df = (TextView) holder.getView(R.id.tv_df);
            TextView tv_mkcs = (TextView) holder.getView(R.id.tv_mkcs);
            TextView tv_zts = (TextView) holder.getView(R.id.tv_zts);
            TextView tv_zf = (TextView) holder.getView(R.id.tv_zf);

            // A paper with no matching summary shows no numbers, so a recycled view keeps nothing
            // of another paper.
            if (!Utils.isNull(p.bean)) {
                try {
                    // The score is parsed as a double and cut to an int, so "87.5" shows 87; text
                    // that is not a number is shown as it came.
                    int score = Double.valueOf(p.bean.recentScore).intValue();
                    tv_df.setText("最新得分:" + score);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    tv_df.setText("最新得分:" + p.bean.recentScore);
                }
                tv_mkcs.setText("模考次数:" + p.bean.nCount);
                tv_zts.setText("总题数:" + p.bean.iTotalNum);
                tv_zf.setText("总分:" + p.bean.iTotalScore);
            } else {
                tv_df.setText("");
                tv_mkcs.setText("");
                tv_zts.setText("");
                tv_zf.setText("");
            }
            return convertView;
        }
    }

    private final int GET_SUB_DATA = 99;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_merchant;
    }

    @Override
    public void initUI() {
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The oid is kept in a field so the answer response and the screens opened after
                // it know which paper was picked.
                oid = adapter.getItem(position).oid;
                loadAnswer();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read from the current chapter on every start, so the list is reloaded even when the
        // subject has not changed.
        subId = ChapterManager.getInstance().getChapter().sSubject;
        setData();
    }

    private void doGetSubData() {
        // Summaries are requested by the chapter id, not by subId.
        BaseRequest request = new SubjectService().getSubjectSimulatin(UserInfoManager.getInstance().getUserData(),
                ChapterManager.getInstance().getChapter().id);
        getConnection().doGet(GET_SUB_DATA, request, false);
    }

    @Override
    public void onLoadData(Object obj) {
        // Only a different subject reloads; null, or the same subject in any letter case, is
        // ignored.
        if (!Utils.isNull(obj) && !obj.toString().equalsIgnoreCase(subId)) {
            subId = obj.toString();
            setData();
        }
    }

    private void setData() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // The database read runs off the UI thread, and onPostExecute hands the result
                // over on the UI thread.
                return new PaperInfoDAO().getPaperInfo(subId, "3");
            }

            @Override
            protected void onPostExecute(Object obj) {
                // A null result leaves the current list and adapter as they were.
                if (!Utils.isNull(obj)) {
                    initData((ArrayList<PaperInfo>) obj);
                }
            }
        }.execute();
    }

    private void initData(ArrayList<PaperInfo> olist) {
        if (!Utils.isNull(olist)) {
            list = olist;
            if (adapter == null) {
                adapter = new VasAdapter(mContext);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Summaries are requested only after list is set, because filterData walks that list.
            doGetSubData();
        }
    }

    private void showQuestionActivity() {
        if (!NetworkManager.getInstance(mContext).isConnected()) {
            ToastUtil.show(mContext, getString(R.string.com_net_check_error_str));
            return;
        }
        // answer is null after a failed or unparsable load, so nothing opens.
        if (Utils.isNull(answer)) {
            SimpleProgressDialog.dismiss();
            return;
        }
        Intent intent = new Intent(mContext, SubjectActivity.class);
        MyApplication.getInstance().isFan = true;
        intent.putExtra(AppConfig.TYPE, AppConfig.TYPE_3);
        intent.putExtra("answer", answer);
        intent.putExtra("status", "status");
        intent.putExtra(IntentConfig.OID, oid);
        startActivity(intent);
    }

    /**
     * Answer of the paper loaded last; it is set to null at the start of each new load.
     */
    AnswerResult answer;
    private String oid;

    private void filterData(ArrayList<SimulationBean> slist) {
        // Each paper takes the first summary whose PaperInfoID equals its oid, ignoring case; 5
        // papers and 5 summaries need at most 25 comparisons.
        for (PaperInfo b : list) {
            for (SimulationBean s : slist) {
                if (s.PaperInfoID.equalsIgnoreCase(b.oid)) {
                    b.bean = s;
                    break;
                }
            }
        }
        if (!Utils.isNull(adapter)) {
            adapter.notifyDataSetChanged();
        }
    }

    private final int ACTION_LOAD = 112;

    private void loadAnswer() {
        // The answer of a paper opened before must not reach this paper if the load fails.
        answer = null;
        BaseRequest request = new SubjectService().getMNStartAnswer(UserInfoManager.getInstance().getUserData(),
                ChapterManager.getInstance().getChapter().id,oid);
        getConnection().doGet(ACTION_LOAD, request);
    }

    @Override
    public void onSucceed(int what, BaseResp result) {
        if (what == GET_SUB_DATA) {
            SimulationResult response = BaseService.parseJsonData(result, SimulationResult.class);
            if (!Utils.isNull(response) && !Utils.isNull(response.SimulationPaperList)) {
                filterData(response.SimulationPaperList);
            }
        } else if (what == ACTION_LOAD) {
            try {
                answer = BaseService.parseJsonData(result, AnswerResult.class);
                // Only an answer with questions goes to the result screen; a null answer, or a
                // missing or empty qtList, goes to showQuestionActivity.
                if (!Utils.isNull(answer) && !Utils.isNull(answer.qtList) && !answer.qtList.isEmpty()) {
                    SimpleProgressDialog.dismiss();
                    // While offline the dialog is closed and a toast is shown, and no screen
                    // opens.
                    if (!NetworkManager.getInstance(mContext).isConnected()) {
                        ToastUtil.show(mContext, getString(R.string.com_net_check_error_str));
                        return;
                    } else {
                        fillerData(answer);
                    }
                } else {
                    SimpleProgressDialog.dismiss();
                    showQuestionActivity();
                }
            } catch (Exception e) {
                // A parse failure is handled like an empty answer; if the parse itself threw,
                // answer is still null and showQuestionActivity opens nothing.
                SimpleProgressDialog.dismiss();
                showQuestionActivity();
            }
        }
    }

    /**
     * The three calls run in order on one background thread, and the result screen opens only
     * after all of them finish; the progress dialog covers that time.
     */
    private void fillerData(final AnswerResult answer) {
        SimpleProgressDialog.show(mContext);
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                MyApplication.getInstance().setAnswrer(answer);
                // Uses the oid field, which holds the paper clicked last.
                QuestionTypeManager.getInstance().setGroups(oid, new PaperInfoDAO().getMaps(oid));
                QuestionTypeManager.getInstance().fillerSubject(answer);
                return null;
            }

            @Override
            protected void onPostExecute(Object obj) {
                SimpleProgressDialog.dismiss();
                MyApplication.getInstance().isFan = true;
                Intent intent = new Intent(mContext, SubjectResultActivity.class);
                intent.putExtra(IntentConfig.OID, oid);
                intent.putExtra("answer", answer);
                intent.putExtra("status", "status");
                startActivity(intent);
            }
        }.execute();
    }

    @Override
    public void onFailed(int what, String msg) {
        SimpleProgressDialog.dismiss();
        // Only the answer load has a fallback; a failed summary load leaves the papers without
        // numbers.
        switch (what) {
        case ACTION_LOAD:
            showQuestionActivity();
            break;
        default:
        }
    }
}
