/*
 * Lists locally stored papers for the current chapter's subject and opens a paper when it is
 * tapped. onStart loads PaperInfo rows on a background thread, and initData then asks the server
 * for per-paper statistics. filterData attaches those statistics to the matching rows for
 * VasAdapter to show. A tap stores the row's oid and requests its answer. An answer with questions
 * is loaded into the app singletons and opens SubjectResultActivity; otherwise
 * showQuestionActivity opens SubjectActivity. The fields list, oid and answer carry state between
 * these asynchronous steps.
 */
package com.calmeto.mops.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.NetworkManager;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;

public class KaoActivity extends BaseActivity {

    /**
     * Request codes passed to doGet so onSucceed and onFailed can tell the two replies apart.
     */
    private final int GET_SUB_DATA = 99;
    private final int ACTION_LOAD = 112;
    private ListView mListView;
    /**
     * Read directly by VasAdapter, so it must be assigned before the adapter is created; initData
     * keeps that order.
     */
    private ArrayList<PaperInfo> list;
    /**
     * oid of the last tapped paper, used by loadAnswer, by fillerData's background work and as an
     * intent extra.
     */
    private String oid;
    private String subId;
    private VasAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_merchant);
        getToolBar().setTitle("模拟考试");
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read on every start, so returning to this screen queries papers for whichever chapter is
        // current and refreshes their statistics.
        subId = ChapterManager.getInstance().getChapter().sSubject;
        setData();
    }

    public void initUI() {
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                oid = adapter.getItem(position).oid;
                loadAnswer();
            }
        });
    }

    private void doGetSubData() {
        SubjectService service = new SubjectService();
        BaseRequest reqContent = service.getSubjectSimulatin(
                UserInfoManager.getInstance().getUserData(),
                ChapterManager.getInstance().getChapter().id);
        getConnection().doGet(GET_SUB_DATA, reqContent);
    }


    /**
     * Runs the DAO query off the main thread, passing "3" as the second argument. If the result
     * fails the Utils.isNull check, nothing changes and the list keeps its earlier rows.
     */
    private void setData() {

        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return new PaperInfoDAO().getPaperInfo(subId, "3");

            }

            @Override
            protected void onPostExecute(Object result) {
                if (!Utils.isNull(result)) {
                    initData((ArrayList<PaperInfo>) result);
                }
            }
        }.execute();

    }

    /**
     * The server request is made only after a local list passes the null check, because filterData
     * walks this list to attach the results.
     */
    private void initData(ArrayList<PaperInfo> olist) {
        if (!Utils.isNull(olist)) {
            list = olist;
            if (adapter == null) {
                adapter = new VasAdapter(mContext);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            doGetSubData();
        }

    }

    /**
     * When offline, shows a toast and opens nothing. When online with no answer loaded, it only
     * closes the progress dialog. Otherwise it opens SubjectActivity with type TYPE_3, the answer
     * and the tapped oid.
     */
    private void showQuestionActivity() {
        if (!NetworkManager.getInstance(mContext).isConnected()) {
            ToastUtil.show(mContext, getString(R.string.com_net_check_error_str));
        } else {
            if(Utils.isNull(answer)) {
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
    }

    /**
     * The reply arrives later in onSucceed or onFailed under ACTION_LOAD.
     */
    private void loadAnswer() {
        // The answer of an earlier paper must not go on with this one if the request fails.
        answer = null;
        BaseRequest reqContent = new SubjectService().getMNStartAnswer(UserInfoManager.getInstance().getUserData(),
                ChapterManager.getInstance().getChapter().id, oid);
        getConnection().doGet(ACTION_LOAD, reqContent);
    }

    @Override
    public void onSucceed(int what, BaseResp result) {
        // Statistics reply: it is merged into the list only when both the parsed result and its
        // SimulationPaperList pass the null check.
        if(what == GET_SUB_DATA){
            SimpleProgressDialog.dismiss();
            SimulationResult simulationResult = BaseService.parseJsonData(result,SimulationResult.class);
            if (!Utils.isNull(simulationResult) && !Utils.isNull(simulationResult.SimulationPaperList)) {
                 filterData(simulationResult.SimulationPaperList);
            }
        } else if (what == ACTION_LOAD) {
            try {
                answer = BaseService.parseJsonData(result, AnswerResult.class);
                // Example: a qtList with 3 entries leads to fillerData and the result screen. An
                // empty qtList opens the question screen with that answer.
                if ((!Utils.isNull(answer) && !Utils.isNull(answer.qtList)) && !answer.qtList.isEmpty()) {
                    SimpleProgressDialog.dismiss();
                    //无网络
                    if (!NetworkManager.getInstance(mContext).isConnected()) {
                         ToastUtil.show(mContext, getString(R.string.com_net_check_error_str));
                    } else {
                         fillerData(answer);
                    }
                } else {
                    SimpleProgressDialog.dismiss();
                    showQuestionActivity();
                }
            } catch (Exception e) {
                SimpleProgressDialog.dismiss();
                showQuestionActivity();
            }
        }
    }

    /**
     * The background step stores the answer in MyApplication, sets the question groups for this
     * oid from the DAO, and then calls fillerSubject with the answer. Only after that does
     * onPostExecute, on the main thread, close the dialog and start SubjectResultActivity.
     */
    private void fillerData(final AnswerResult answer) {
        SimpleProgressDialog.show(mContext);
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                MyApplication.getInstance().setAnswrer(answer);
                QuestionTypeManager.getInstance().setGroups(oid, new PaperInfoDAO().getMaps(oid));
                QuestionTypeManager.getInstance().fillerSubject(answer);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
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
        switch (what) {
            case ACTION_LOAD:
                showQuestionActivity();
                break;
        }
    }

    /**
     * Answer from the most recent ACTION_LOAD, read by showQuestionActivity.
     */
    AnswerResult answer;

    /**
     * Each paper takes the first SimulationBean whose PaperInfoID equals its oid, ignoring case,
     * so "abc" matches "ABC". A paper with no match keeps any bean it already had. The cost is
     * papers times beans comparisons.
     */
    private void filterData(ArrayList<SimulationBean> slist) {
        for (PaperInfo b : list) {
            for (SimulationBean s : slist) {
                if (s.PaperInfoID.equalsIgnoreCase(b.oid)) {
                    b.bean = s;
                    break;
                }
            }
        }
        if (!Utils.isNull(adapter))
            adapter.notifyDataSetChanged();
    }

    /**
     * Backed by the outer list field rather than its own copy, so replacing list and calling
     * notifyDataSetChanged refreshes it.
     */
    public class VasAdapter extends SimpleBaseAdapter<PaperInfo> {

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

        /**
         * The name is always set. The four statistics views are written only for rows that have a
         * bean attached.
         */
        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            final PaperInfo p = getItem(position);
            ((TextView) holder.getView(R.id.tv_name)).setText(p.sName);

            TextView tv_df = (TextView) holder.getView(R.id.tv_df);
            TextView tv_mkcs = (TextView) holder.getView(R.id.tv_mkcs);
            TextView tv_zts = (TextView) holder.getView(R.id.tv_zts);
            TextView tv_zf = (TextView) holder.getView(R.id.tv_zf);

            if (!Utils.isNull(p.bean)) {
                try {
                    // recentScore is parsed as a double and truncated, so "87.5" shows as 87. Text
                    // that is not numeric lands in the catch and is shown as is.
                    int score=Double.valueOf(p.bean.recentScore).intValue() ;
                    tv_df.setText("最新得分:" + score);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    tv_df.setText("最新得分:" + p.bean.recentScore);
                }

                tv_mkcs.setText("模考次数:" + p.bean.nCount);
                tv_zts.setText("总题数:" + p.bean.iTotalNum);
                tv_zf.setText("总分:" + p.bean.iTotalScore);

            }
            return convertView;
        }
    }
}
