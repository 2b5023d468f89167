/*
 * Runs an answer session for one paper: it loads the paper's question groups, shows one
 * BaseSubView page per group in a ViewPager, times the session and submits the answers at the end.
 * With a ZhangJIeBean extra it first fetches an error/browse list from the server (GET_SUB_DATA),
 * builds the groups in a background task, then requests a start-answer (request 12). Without one
 * it reads the paper from the local database in getSoucre, then builds pages at once when
 * MyApplication.isFan is set, or after the start-answer reply otherwise. Network replies come back
 * through onSucceed and onFailed keyed by request code, and page views talk back through
 * ObServerResult once initListener has registered this activity. Groups, the current position and
 * answer counts live in the QuestionTypeManager singleton, while MyApplication holds the isFan and
 * isJieXi flags that onResume and onDestroy rewrite.
 */
package com.calmeto.mops.ui.activitys.subject;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.ObServerListener;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.common.ScreenManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.common.ZhangJIeBean;
import com.calmeto.mops.manager.config.IntentConfig;
import com.calmeto.mops.manager.db.bean.PaperInfo;
import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.manager.db.dao.PaperInfoDAO;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.AnswerSendResult;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.AnswerResult;
import com.calmeto.mops.manager.response.EndResult;
import com.calmeto.mops.manager.response.MyAskingResult;
import com.calmeto.mops.manager.response.MyErrorBrowseResult;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.subject.SubjectService;
import com.calmeto.mops.ui.activitys.DipActivity;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.ui.base.BaseSubView;
import com.calmeto.mops.ui.view.SubjectJSFXView;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.ViewUtil;
import com.calmeto.mops.utils.netutil.CallServer;
import com.calmeto.mops.widget.Anticlockwise;
import com.calmeto.mops.widget.GuidePageAdapter;
import com.calmeto.mops.widget.SubjectListerner;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;
import com.calmeto.mops.widget.dialog.CustomProgressDialog;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import java.util.ArrayList;

/**
 * 答题页面
 */
public class SubjectActivity extends BaseActivity implements View.OnClickListener, SubjectListerner, ObServerListener {

    /**
     * Zero-based index of the page on screen; QuestionTypeManager is given the 1-based value.
     */
    private int mCurIndex;
    /**
     * Paper id used for the database load and passed on to the card and result screens; on the
     * error path it comes from jb.oid.
     */
    private String oid;
    private TextView tv_title, tv_dq, tv_zong;
    private PaperInfo info;
    /**
     * Start-answer data, taken from the intent extra or from the reply to request 12; its
     * paperUserId goes into collection and submit requests.
     */
    private AnswerResult answer;
    private View layout_time;
    private ImageView iv_back, iv_kp, iv_visbile, iv_collection;
    /**
     * Dialogs are kept in fields so their own click handlers can dismiss them; dialog (leave
     * confirmation) is built once and reused until cleared.
     */
    AlertDialog dia, tiDialog, dialog, dis, di, daa;
    private ViewPager mViewPager;
    private GuidePageAdapter mAdapter;
    /**
     * When true the title-bar controls are hidden by onTitleBarVisbile.
     */
    private boolean isVisbile = false;
    /**
     * Page count cached after pages are built; a page is the last one when viewSize equals its
     * index plus one.
     */
    private int viewSize;
    /**
     * One page per QuestionGroup, in the manager's group order; this list backs GuidePageAdapter,
     * so clearing it must go with dropping the adapter.
     */
    private ArrayList<BaseSubView> mPageViews = new ArrayList<BaseSubView>();
    /**
     * Page currently shown, set by onChanage; asking replies are delivered to its child view.
     */
    private BaseSubView subView;
    public String examsubjectID;
    /**
     * Group of the current page; its oid targets collection and asking requests, and its isZ and
     * isXiao flags decide whether the last page offers to end.
     */
    private QuestionGroup mGroup;
    /**
     * A non-null value selects the error/browse path in onCreate and sendEndAnswer.
     */
    private ZhangJIeBean jb;
    /**
     * Paper type from the intent: TYPE_3 turns the leave dialog into an abandon-exam dialog, and
     * TYPE_2 broadcasts UPDATE_DATA on destroy.
     */
    String type;
    /**
     * Set in onDestroy so late replies and dialogs skip touching the UI; onNewIntent clears it.
     */
    private boolean destoryStatus;
    /**
     * 计时器
     */
    private Anticlockwise timer;
    /**
     * Selects the Anticlockwise countdown calls (onPause/onResume) over the plain chronometer
     * stop/start in timePause and timeResume.
     */
    public boolean isCountdown;
    /**
     * True means the timer is meant to be running: timeResume only acts when it is true, and
     * tapping the timer while it is true pauses.
     */
    public boolean isPause = true;

    /**
     * Request codes handed to doGet/doPost and echoed back as "what" in onSucceed and onFailed;
     * the start-answer request uses the literal 12, which must stay distinct from these.
     */
    private final int ACTION_ADD_CONNECTION = 13;
    private final int ACTION_REMOVE_CONNECTION = 54;
    private final int ACTION_GET_ASKING = 25;
    private final int ACTION_ADD_ASKING = 16;
    private final int ACTION_END_SUBJECT = 27;
    private final int GET_SUB_DATA = 2312;
    /**
     * Server error/browse list for the jb path; its BatID and PaperInfoID are copied into the
     * submission.
     */
    private MyErrorBrowseResult browseResult;
    private AnswerSendResult answerSendResult;
    public boolean isNewIntent;
    /**
     * Count-up seconds, incremented on each chronometer tick and formatted into the displayed
     * text.
     */
    int miss=0;
    CustomProgressDialog progressDialog;
    /**
     * Passed to doPost to decide whether a progress dialog is shown; UPDATE_SEND_SUBJECT clears it
     * for a quiet submit.
     */
    public boolean isShowDialog = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this screen on the ScreenManager stack before any setup.
        ScreenManager.getScreenManager().pushActivity(this);
        isBase = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        jb = (ZhangJIeBean) getIntent().getSerializableExtra("ZhangJIeBean");
        // Current chapter id, sent with the error-list and start-answer requests.
        examsubjectID = ChapterManager.getInstance().getChapter().id;
        initUI();
        initListener();
        // A ZhangJIeBean extra means error/browse mode with data from the server; otherwise the
        // paper id and optional prior answer come from the intent.
        if (!Utils.isNull(jb)) {
            oid = jb.oid;
            getData();
        } else {
            oid = getIntent().getStringExtra(IntentConfig.OID);
            if (!Utils.isNull(getIntent().getSerializableExtra("answer"))) {
                answer = (AnswerResult) getIntent().getSerializableExtra("answer");
                MyLog.debug(getClass(), "====paperUserId:" + answer.paperUserId);
            }
            getSoucre();
        }
    }

    /**
     * Opens DipActivity over this screen with no transition animation and an "st" extra;
     * showDipDialog calls it only while the "dip" preference is empty.
     */
    private void showDip() {
        Intent intent=new Intent(this,DipActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("st","st");
        startActivity(intent);
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls, such as the "status" check in
        // onDestroy, read the new one.
        setIntent(intent);
        initListener();
        isNewIntent = false;
        destoryStatus = false;
        MyLog.debug(getClass(),"------------onNewIntent------------");
        // The timer is stopped and blanked so startTime can restart it for the reloaded paper.
        timer.stop();
        timer.setText("");
        // In analysis mode the existing pages are kept and only rewound to the first question.
        // Otherwise every page and the adapter are dropped and the paper the new intent names is
        // loaded from the database.
        if(MyApplication.getInstance().isJieXi){
            //替换解析
            tv_dq.setText("1");
            mViewPager.setCurrentItem(0);
        }else{
            oid = intent.getStringExtra(IntentConfig.OID);
            type = intent.getStringExtra(AppConfig.TYPE);
            answer = (AnswerResult) intent.getSerializableExtra("answer");
            dialog = null;
            MyApplication.getInstance().isJieXi=false;
            tv_title.setText("");
            tv_dq.setText("1");
            mViewPager.removeAllViews();
            mViewPager.removeAllViewsInLayout();
            mViewPager.setAdapter(null);
            mPageViews.clear();
            getSoucre();
        }
    }

    /**
     * Binds the header, timer and pager views and reads the paper type; the back arrow opens the
     * leave dialog.
     */
    private void initUI() {
        type = getIntent().getStringExtra(AppConfig.TYPE);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        timer = (Anticlockwise) findViewById(R.id.chronometer);
        iv_back = (ImageView) findViewById(R.id.iv_backs);
        iv_kp = (ImageView) findViewById(R.id.iv_kp);
        iv_visbile = (ImageView) findViewById(R.id.iv_visbile);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_dq = (TextView) findViewById(R.id.tv_dq);
        tv_zong = (TextView) findViewById(R.id.tv_zong);
        layout_time = findViewById(R.id.layout_time);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNewIntent ){
                    finish();
                }
                showDialog();
            }
        });
    }

    /**
     * Registers this activity with MyApplication for the six message types handled in
     * ObServerResult and wires the header clicks; onNewIntent calls it again.
     */
    private void initListener() {
        MyApplication manager = MyApplication.getInstance();
        manager.setMessageListener(MessageType.UPDATE_FRAMENT, this);
        manager.setMessageListener(MessageType.UPDATE_CHECK, this);
        manager.setMessageListener(MessageType.UPDATE_ADDTASK, this);
        manager.setMessageListener(MessageType.UPDATE_CHILD, this);
        manager.setMessageListener(MessageType.UPDATE_SEND_SUBJECT, this);
        manager.setMessageListener(MessageType.UPDATE_FINISH, this);
        iv_kp.setOnClickListener(this);
        iv_visbile.setOnClickListener(this);
        layout_time.setOnClickListener(this);
        iv_collection.setOnClickListener(this);

    }

    /**
     * Error mode sends 1, browse mode 2; the reply arrives as GET_SUB_DATA and leads to
     * initGroupsTask.
     */
    private void getData() {
        int i = jb.isError ? 1 : 2;
        BaseRequest request = new SubjectService().getQuestionError(UserInfoManager.getInstance().getUserData(), i, jb.jieID, examsubjectID, jb.zhangID);
        getConnection().doGet(GET_SUB_DATA, request);
    }

    /**
     * The database read runs off the main thread; onPostExecute returns to the main thread to
     * dismiss the progress dialog and build the UI. Groups are stored under the paper's oid only
     * when the paper is found, and initDataSource handles a missing paper.
     */
    private void getSoucre() {
        progressDialog = CustomProgressDialog.createDialog(mContext);
        progressDialog.setMessage("加载中...");
        progressDialog.show();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                info = new PaperInfoDAO().getPaperInfoDetail(oid, type);
                if (!Utils.isNull(info)) {
                    QuestionTypeManager.getInstance().setGroups(info.oid, new PaperInfoDAO().getMaps(info.oid));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                progressDialog.dismiss();
                initDataSource();
            }
        }.execute();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing isJieXi first means timeResume, when called from here, never skips because of
        // that flag.
        MyApplication.getInstance().isJieXi = false;
        timeResume();
    }

    /**
     * Restarts the timer only when a paper is loaded and the user has not paused it.
     */
    private void timeResume() {
        if (!MyApplication.getInstance().isJieXi && info != null) {
            if (isPause) {
                layout_time.setBackgroundResource(R.mipmap.datiye_nav_shijin_bofang);
                // isCountdown marks countdown mode (see startTime). In count-up mode the base is
                // rebuilt from the displayed text so the elapsed time carries on from where it
                // stopped.
                if (isCountdown) {
                    timer.onResume();
                } else {
                    timer.setBase(timer.convertStrTimeToLong(timer.getText().toString()));
                    timer.start();

                }
            }
        }
    }

    /**
     * Swaps the timer background to its paused image and halts the active timer mode; nothing
     * happens before a paper is loaded.
     */
    private void timePause() {
        if (info != null) {

            layout_time.setBackgroundResource(R.mipmap.datiye_nav_shijin_zhantian);
            if (isCountdown) {
                timer.onPause();
            } else {
                timer.stop();
            }
        }
    }

    /**
     * Returns the timer's displayed text whatever iTotalTime is; it is sent with the submission
     * and passed to the answer card screen.
     */
    private String getStopTime() {
        String stopTime;
        if (info.iTotalTime > 0) {
            stopTime = timer.getText().toString();

        } else {
            stopTime = timer.getText().toString();
        }
        return stopTime;
    }

    /**
     * Countdown mode needs both a positive iTotalTime (minutes) and isFan; for example 90 minutes
     * gives initTime(5400) seconds, and reaching zero opens the auto-submit dialog. In every other
     * case the timer counts up from zero.
     */
    private void startTime() {

        MyLog.error(getClass(), "info.iTotalTime :" + info.iTotalTime);
        if (info.iTotalTime > 0 && MyApplication.getInstance().isFan) {
            isCountdown = true;
            timer.setListener();
            timer.initTime(info.iTotalTime * 60);
            timer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
                @Override
                public void onTimeComplete() {
                    aotuAnswerDialog();
                }
            });
            timer.reStart();
        } else {
            // Reset so each paper's count-up starts from zero.
            miss=0;
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    miss++;
                    chronometer.setText(Anticlockwise.FormatMiss(miss));
                }
            });
            timer.start();
        }

    }


    /**
     * Shows the total from the manager's groups; with isFan pages are built now, otherwise
     * loadAnswer asks the server first and the reply to request 12 builds them.
     */
    private void initDataSource() {
        if (info != null) {
            tv_dq.setText("1");
            tv_title.setText("");
            tv_zong.setText("" + QuestionTypeManager.getInstance().getGroups().size());
            if (MyApplication.getInstance().isFan) {
                MyLog.debug(getClass(), "==========fan-==============");
                initSubjectUI();


            } else {
                loadAnswer();
            }
        } else {
            showEmptyView("暂无题目");
        }
    }

    /**
     * Builds every page, attaches the adapter, picks the starting page and starts the timer; the
     * spinner shown here in isFan mode is dismissed at the end.
     */
    private void initSubjectUI() {
        if (MyApplication.getInstance().isFan) {
            SimpleProgressDialog.show(this);
        }
        // Outside error/browse mode, the start-answer result is handed to QuestionTypeManager
        // before pages are built from its groups.
        if (Utils.isNull(jb) && !Utils.isNull(answer)) {
            QuestionTypeManager.getInstance().fillerSubjectData(answer);
        }

        if (!Utils.isNull(QuestionTypeManager.getInstance().getGroups()) || mPageViews.size() == 0) {
            for (QuestionGroup group : QuestionTypeManager.getInstance().getGroups()) {
                mPageViews.add(new BaseSubView(SubjectActivity.this, group));
            }
        }
        viewSize = mPageViews.size();
        MyLog.debug(getClass(), "viewSize:" + viewSize);
        // With no pages nothing is attached and the timer never starts.
        if (viewSize > 0) {
            showDipDialog();
            mAdapter = new GuidePageAdapter(mPageViews);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    onChanage(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mViewPager.setAdapter(mAdapter);
            // Resume case: not isFan, the start-answer result lists questions, opType is 0, and
            // not in error/browse mode.
            if (!MyApplication.getInstance().isFan && !Utils.isNull(answer.qtList) && answer.qtList.size() > 0 && !Utils.isNull(answer)
                    && answer.opType == 0 && Utils.isNull(jb)) {
                MyLog.debug(getClass(), "=======================currIndexID================:" + answer.currIndexID);
                showQuestionDialog();
                // currIndexID is 1-based and clamped to the last page: with 10 pages, "4" gives
                // index 3 and "12" gives index 9.
                int position = Integer.valueOf(answer.currIndexID);
                if (position >= viewSize) {
                    mCurIndex = viewSize - 1;
                } else {
                    mCurIndex = position - 1;
                }

                // ViewPager fires onPageSelected only when the item changes, so for index 0
                // (already current) onChanage is called directly; otherwise setCurrentItem
                // triggers it.
                if (mCurIndex > 0) {
                    mViewPager.setCurrentItem(mCurIndex);
                } else {
                    onChanage(0);
                }

            } else {
                // Keeps three pages on each side of the current one alive; set only on this
                // branch.
                mViewPager.setOffscreenPageLimit(3);
                onChanage(0);
            }

            startTime();
            if (MyApplication.getInstance().isFan) {
                SimpleProgressDialog.dismiss();
            }
        }
    }

    /**
     * Tells the user the paper was left unfinished, with one button that just dismisses; skipped
     * once the screen is destroyed.
     */
    private void showQuestionDialog() {
        if (!destoryStatus) {
            TextView v = (TextView) ViewUtil.inflatetView(SubjectActivity.this, R.layout.textview_xml);
            v.setText("您这套试卷上次没做完，请继续作答");
            dia = new CustomDialogUtil().showDialog(SubjectActivity.this, v, "继续作答", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dia.dismiss();

                }
            }, null);
            dia.show();
        }
    }

    /**
     * Runs for every page shown: syncs the manager's 1-based position, the header number and
     * title, the current view and group, the group's titleIndex and the collection icon, then
     * resumes the page and may fetch its asking list.
     */
    private void onChanage(int position) {
        MyLog.debug(getClass(), "viewSize:"+viewSize+" position:"+position);
        QuestionTypeManager.getInstance().setPosition(position + 1);
        mCurIndex = position;
        final BaseSubView bv = mPageViews.get(mCurIndex);

        if (bv != null) {
            tv_dq.setText("" + (position + 1));
            tv_title.setText(Html.fromHtml(bv.getSubjectTitle()));
            subView = bv;
            // Cleared so asking replies go to the main question view until a sub-question asks
            // again.
            isChild = false;
            mGroup = bv.getGroup();
            mGroup.titleIndex=position+1;
            MyLog.debug(getClass(), "====getGroup() vedioUrl:" + subView.getGroup().vedioUrl);
            setImage(mGroup.isCollection);
            bv.onResume();
            loadMyAsking(false);
        }
        // On the last page, say position 19 of 20, a group with isZ and without isXiao offers to
        // end; any other last page only shows a toast.
        if(viewSize==position+1) {
            if (mGroup.isZ && !mGroup.isXiao) {
                showEndDialog();
            }else{
                ToastUtil.show(this, "已是最后一题");
            }
        }
    }

    /**
     * The guide page is opened only while the "dip" preference has no value.
     */
    private void showDipDialog() {
        if (Utils.isNull(SharedPreferencesUtil.getString(this, "dip"))) {
            showDip();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_collection:
                toCollection();
                break;
            case R.id.iv_kp:
                // The answer card screen gets the paper id, start-answer data and current timer
                // text.
                Intent intent = new Intent(this, PaPianActivity.class);
                intent.putExtra(IntentConfig.OID, info.oid);
                intent.putExtra("answer", answer);
                intent.putExtra("stopTime", getStopTime());
                startActivity(intent);
                break;
            case R.id.iv_visbile:
                if (!isVisbile) {
                    isVisbile = true;
                } else {
                    isVisbile = false;
                }
                onTitleBarVisbile();
                break;
            case R.id.layout_time:
                // A tap while running pauses the timer and shows the rest dialog, whose button
                // resumes; a tap while paused resumes directly.
                if (isPause) {
                    isPause = false;
                    timePause();
                    showSleepDialog();
                } else {
                    isPause = true;
                    timeResume();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Skipped after destroy or while dia (the resume-notice dialog) is showing. Confirming submits
     * with type 0 and opens the result screen right away without waiting for the reply.
     */
    public void showEndDialog() {
        if (!destoryStatus) {
            if(dia == null || !dia.isShowing()) {
                View v = View.inflate(SubjectActivity.this, R.layout.xiuxi_layout, null);
                v.findViewById(R.id.iv_logo).setVisibility(View.GONE);
                 /*统计*/
                  Integer[] reStr = QuestionTypeManager.getInstance().getSubjecteResult();
                // Index 2 of the result array is the unanswered count; showSleepDialog also prints
                // index 0 as the total and index 1 as the number completed.
                int count = reStr[2];

                MyLog.debug(getClass(), "=====count:" + count);
                String str = "";
                if (count > 0) {
                    str = "您还有" + count + "道题未作答，确定结束答题吗？";
                } else {
                    str = "您已全部答完，确定结束答题吗？";
                }

                ((TextView) v.findViewById(R.id.dlg_title)).setText(str);
                tiDialog = new CustomDialogUtil().showDialog(SubjectActivity.this, v, "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tiDialog.dismiss();
                        // isFinish is not set on this path, so the submit reply does not close
                        // this screen.
                        sendEndAnswer(0);

                        Intent intent = new Intent(SubjectActivity.this, SubjectResultActivity.class);
                        intent.putExtra(IntentConfig.OID, oid);
                        intent.putExtra("answer", answer);

                        startActivity(intent);


                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tiDialog.dismiss();
                    }
                });

                tiDialog.show();
            }

        }
    }

    /**
     * Dispatches messages that page views send through MyApplication to this activity.
     */
    @Override
    public void ObServerResult(int messageType, Object obj) {
        switch (messageType) {
            // UPDATE_FRAMENT moves to the next question, or offers to finish on a last page that
            // qualifies under the same rule as onChanage.
            case MessageType.UPDATE_FRAMENT:
                if(viewSize==mCurIndex+1 && mGroup.isZ && !mGroup.isXiao){
                    showEndDialog();
                }else{
                    mViewPager.setCurrentItem(mCurIndex + 1);
                }

                break;
            // Closes this screen on request.
            case MessageType.UPDATE_FINISH:
                finish();
                break;
            case MessageType.UPDATE_CHECK:

                // UPDATE_CHECK carries a 1-based question number in "position"; a missing extra
                // gives 0, which becomes page index -1.
                Intent intent = (Intent) obj;
                int position = intent.getIntExtra("position", 0);
                mViewPager.setCurrentItem(position - 1);
                break;
            case MessageType.UPDATE_ADDTASK:
                // Submits the question text carried in the "askinfo" extra for the current group.
                addMyAsking(((Intent) obj).getStringExtra("askinfo"));
                break;
            case MessageType.UPDATE_CHILD:
                // UPDATE_CHILD marks the reply as belonging to a sub-question, so onSucceed routes
                // the asking list to the child view.
                isChild = true;
                // Fetches the asking list for the current group without a progress dialog.
                getConnection().doGet(ACTION_GET_ASKING, new SubjectService().getMyAsking(UserInfoManager.getInstance().getUserData(), mGroup.oid), false);
                break;
            case MessageType.UPDATE_SEND_SUBJECT:
                // UPDATE_SEND_SUBJECT submits without a progress dialog.
                isShowDialog=false;
                sendEndAnswer(0);
                break;
            default:
                break;
        }
    }

    /**
     * isVisbile true hides the back arrow, collection icon, card icon and timer; false shows them.
     */
    private void onTitleBarVisbile() {
        iv_back.setVisibility(isVisbile ? View.GONE : View.VISIBLE);
        iv_collection.setVisibility(isVisbile ? View.GONE : View.VISIBLE);
        iv_kp.setVisibility(isVisbile ? View.GONE : View.VISIBLE);
        layout_time.setVisibility(!isVisbile ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses remove or add from the current group's flag; the reply updates the flag through
     * setImage.
     */
    private void toCollection() {
        if (subView.getGroup().isCollection) {
            removeCollection();
        } else {
            addCollection();
        }
    }

    /**
     * Request 12 starts the answer session for this chapter and paper; onSucceed parses the reply
     * into answer.
     */
    private void loadAnswer() {
        getConnection().doGet(12, new SubjectService().getStartAnswer(UserInfoManager.getInstance().getUserData(), examsubjectID, info.oid));
    }

    /**
     * answerType is 1 from the leave dialog and 0 from ending, time-up and UPDATE_SEND_SUBJECT. In
     * error/browse mode opType is 1 for errors and 2 for browsing and nothing is sent until
     * browseResult is loaded. In both modes an empty answer list finishes the screen instead of
     * posting.
     */
    private void sendEndAnswer(int answerType) {
        if (!Utils.isNull(jb)) {
            int opType;
            if (jb.isError) {
                opType = 1;
            } else {
                opType = 2;
            }
            if (browseResult != null) {
                answerSendResult = QuestionTypeManager.getInstance().getSubjecteEndDataSoucre();
                if (!Utils.isNull(answerSendResult.QtList) && answerSendResult.QtList.size() > 0) {
                    answerSendResult.BatID = browseResult.BatID;
                    answerSendResult.PaperInfoID = browseResult.PaperInfoID;
                    getConnection().doPost(ACTION_END_SUBJECT, new SubjectService().endErrorAnswer(UserInfoManager.getInstance().getUserData(), answerSendResult, answer.paperUserId, opType), isShowDialog);
                } else {
                    finish();
                }
            }
        } else if (!Utils.isNull(answer)) {
            MyLog.debug(getClass(), "==========answer.paperUserId：" + answer.paperUserId);
            answerSendResult = QuestionTypeManager.getInstance().getSubjecteEndDataSoucre();
            if (!Utils.isNull(answerSendResult.QtList) && answerSendResult.QtList.size() > 0) {
                getConnection().doPost(ACTION_END_SUBJECT, new SubjectService().endAnswer(UserInfoManager.getInstance().getUserData(), answerSendResult, answer.paperUserId, answerType, getStopTime()), isShowDialog);
            } else {
                finish();
            }

        }
    }

    /**
     * Replaces the group that later collection and asking requests target.
     */
    public void setGroup(QuestionGroup mGroup) {
        this.mGroup = mGroup;
    }

    /**
     * Needs answer to be set, since its paperUserId is sent.
     */
    private void addCollection() {
        getConnection().doGet(ACTION_ADD_CONNECTION, new SubjectService().addCollection(UserInfoManager.getInstance().getUserData(), mGroup.oid, answer.paperUserId));
    }

    /**
     * Removes the current group's collection entry by its oid.
     */
    private void removeCollection() {
        getConnection().doGet(ACTION_REMOVE_CONNECTION, new SubjectService().rmovewCollection(UserInfoManager.getInstance().getUserData(), false, null, mGroup.oid));
    }

    /**
     * Sends the question text for the current group; the reply arrives as ACTION_ADD_ASKING.
     */
    public void addMyAsking(String askInfo) {
        MyLog.debug(getClass(), "==addMyAsking==");
        getConnection().doGet(ACTION_ADD_ASKING, new SubjectService().addAsking(UserInfoManager.getInstance().getUserData(), askInfo, mGroup.oid));
    }

    /**
     * Fetches only when asking is enabled and the child view has not loaded its list; isLoad
     * forces a fetch even after the view is installed, while onChanage passes false so an
     * installed view is not refetched.
     */
    public void loadMyAsking(boolean isLoad) {
        if (UserInfoManager.getInstance().isOpenTiWen() && !subView.getChildView().isLoadAsking) {
            if (isLoad || !subView.getChildView().isInstallView) {
                MyLog.error(getClass(), "==loadMyAsking==");
                getConnection().doGet(ACTION_GET_ASKING, new SubjectService().getMyAsking(UserInfoManager.getInstance().getUserData(), mGroup.oid), false);
            }
        }
    }

    /**
     * True after UPDATE_CHILD; routes asking replies to the sub-question view until onChanage
     * clears it.
     */
    private boolean isChild;

    /**
     * Handles replies by the request code they were sent with.
     */
    @Override
    public void onSucceed(int what, BaseResp result) {
        switch (what) {
            case 12: //开始答卷
                // The parsed result is also stored in MyApplication; pages are not built if the
                // screen was destroyed meanwhile.
                answer = BaseService.parseJsonData(result, AnswerResult.class);
                if (!Utils.isNull(answer)) {
                    MyApplication.getInstance().setAnswrer(answer);
                    if (!destoryStatus) {
                        initSubjectUI();
                    }
                } else {
                    SimpleProgressDialog.dismiss();
                    showEmptyView(result.errMsg);
                }

                break;
            // Sets the icon and group flag to not collected.
            case ACTION_REMOVE_CONNECTION:
                ToastUtil.show(this, "取消收藏成功");
                setImage(false);
                break;
            case ACTION_ADD_CONNECTION:
                if (!Utils.isNull(result) && result.isSuceed) {
                    ToastUtil.show(this, "收藏成功");
                    setImage(true);
                }
                break;
            case ACTION_ADD_ASKING:

                MyAskingResult re = BaseService.parseJsonData(result, MyAskingResult.class);
                if (!Utils.isNull(re)) {
                    ToastUtil.show(this, result.errMsg);
                    // For a sub-question or an isXiao group the list is refetched at once; for a
                    // main question it is reloaded only when addResult is "1".
                    if (isChild || mGroup.isXiao) {
                        getConnection().doGet(ACTION_GET_ASKING, new SubjectService().getMyAsking(UserInfoManager.getInstance().getUserData(), mGroup.oid), false);
                    } else {
                        if (re.addResult.equals("1")) {
                            loadMyAsking(true);
                        }
                    }

                } else {
                    ToastUtil.show(this, "添加失败");
                }

                break;
            case ACTION_GET_ASKING:
                SimpleProgressDialog.dismiss();
                // Lists with entries go to the sub-question view or the main question's asking
                // view, using the same rule as ACTION_ADD_ASKING; an empty list changes nothing.
                MyAskingResult model = BaseService.parseJsonData(result, MyAskingResult.class);
                if (!Utils.isNull(model)) {
                    if (!Utils.isNull(model.anslist) && model.anslist.size() > 0) {

                        if (isChild || mGroup.isXiao) {
                            MyLog.debug(getClass(), "更新小题UI...:");
                            ((SubjectJSFXView) subView.getChildView()).onAnsResult(model.anslist);
                        } else {
                            subView.getChildView().initAskingView(model.anslist);
                        }
                    }
                }
                break;
            case ACTION_END_SUBJECT:
                SimpleProgressDialog.dismiss();
                // The screen closes only when isFinish was set by the leave or time-up dialog.
                EndResult endResult = BaseService.parseJsonData(result, EndResult.class);
                if (isFinish) {
                    ToastUtil.show(this, result.errMsg);
                    finish();
                }
                break;
            case GET_SUB_DATA:
                // An empty or missing error list ends the session with a toast.
                browseResult = BaseService.parseJsonData(result, MyErrorBrowseResult.class);
                if (!Utils.isNull(browseResult) && !Utils.isNull(browseResult.elist) && browseResult.elist.size() > 0) {
                    initGroupsTask();
                } else {
                    ToastUtil.show(this, "暂无题目");
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the paper detail with no type filter and builds groups keyed by jb.oid from only the
     * listed questions, then shows the server list's size as the total and requests a start-answer
     * once the paper is found.
     */
    private void initGroupsTask() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                SimpleProgressDialog.show(SubjectActivity.this);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                info = new PaperInfoDAO().getPaperInfoDetail(oid, null);
                QuestionTypeManager.getInstance().setGroups(jb.oid, new PaperInfoDAO().getMaps(jb.oid, browseResult.elist, jb.isZuo));
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                SimpleProgressDialog.dismiss();
                tv_zong.setText("" + browseResult.elist.size());
                if (info != null) {
                    tv_dq.setText("1");
                    loadAnswer();
                }
            }
        }.execute();
    }

    /**
     * Every failure dismisses the spinner; a failed submit closes the screen, a failed asking
     * fetch stays silent, and other failures show the error text.
     */
    @Override
    public void onFailed(int what, String errorMsg) {
        SimpleProgressDialog.dismiss();
        switch (what) {
            case ACTION_GET_ASKING:
                SimpleProgressDialog.dismiss();
                break;
            case ACTION_END_SUBJECT:
                finish();
                break;
            default:
                ToastUtil.show(this, errorMsg);
                break;
        }
    }

    /**
     * Writes the flag into the current group so toCollection later picks remove or add correctly.
     */
    private void setImage(boolean flgs) {
        mGroup.isCollection = flgs;
        if (flgs) {
            iv_collection.setImageDrawable(getResources().getDrawable(R.mipmap.shouchang_ok));
        } else {
            iv_collection.setImageDrawable(getResources().getDrawable(R.mipmap.shouchang_not));
        }
    }

    @Override
    public void onCheckItem(Object... obj) {
        int code = (Integer) obj[0];
        if (code == 1) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem());
        }
    }

    /**
     * Default title and buttons offer "do it later" or "keep going"; TYPE_3 papers ask whether to
     * abandon the exam.
     */
    public void showDialog() {
        String title = "您还没有交卷，确定要离开吗？", left = "下次再做", riglt = "继续做题";
        if (type.equalsIgnoreCase(AppConfig.TYPE_3)) {
            title = "是否弃考，弃考将不记录作答数据？";
            left = "放弃考试";
            riglt = "继续考试";
        }
        // The dialog is built once per paper (a new intent drops it) and reused, so its title and
        // buttons are fixed by the paper's type.
        if (dialog == null) {
            View v = View.inflate(SubjectActivity.this, R.layout.ext_layout, null);
            ((TextView) v.findViewById(R.id.dlg_title)).setText(title);
            dialog = new CustomDialogUtil().showDialog(SubjectActivity.this, v, riglt, left, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Right button: keep answering.
                    dialog.cancel();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Left button sets isFinish so the submit reply closes the screen; TYPE_3, or
                    // no start-answer data, closes without submitting.
                    dialog.dismiss();
                    isFinish = true;
                    if (!type.equalsIgnoreCase(AppConfig.TYPE_3)) {
                        if (!Utils.isNull(answer)) {
                            sendEndAnswer(1);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            });
        }
        dialog.show();
    }

    public boolean isFinish;

    /**
     * Not cancelable, so its only button submits; isFinish lets the reply close the screen, and a
     * failed submit closes it through onFailed.
     */
    public void aotuAnswerDialog() {
        String msg = "作答时间已到，将自动交卷";
        dis = new CustomDialogUtil().showDialog(SubjectActivity.this, msg, "确定", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dis.dismiss();
                isFinish = true;
                sendEndAnswer(0);
            }
        });
        dis.setCancelable(false);
        dis.show();
    }

    /**
     * Shows a progress summary while paused, or an all-done message; its button marks the timer
     * running again and resumes it.
     */
    public void showSleepDialog() {
        View v = View.inflate(SubjectActivity.this, R.layout.xiuxi_layout, null);
         /*统计*/
        Integer[] reStr = QuestionTypeManager.getInstance().getSubjecteResult();
        int count = reStr[2];

        MyLog.debug(getClass(), "=====count:" + count);
        String str = "";
        if (count > 0) {
            str = "共" + reStr[0] + "道题，您已完成" + reStr[1] + "道，\n 剩余" + count + "道未作答。";
        } else {
            str = "您已全部答完，确定结束答题吗？";
        }

        ((TextView) v.findViewById(R.id.dlg_title)).setText(str);
        daa = new CustomDialogUtil().showDialog(SubjectActivity.this, v, "继续做题", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPause = true;
                daa.dismiss();
                timeResume();
            }
        }, null);
        daa.show();
    }

    /**
     * Tears down the session and sets isFan for the next screen.
     */
    @Override
    protected void onDestroy() {
        SimpleProgressDialog.dismiss();
        // TYPE_2 sessions broadcast UPDATE_DATA on exit.
        if(type.equalsIgnoreCase(AppConfig.TYPE_2)){
            MyApplication.getInstance().sendTaskReceiver(MessageType.UPDATE_DATA);
        }


        // Pending requests are cancelled before teardown.
        CallServer.getRequestInstance().cancelAll();

        // Marks the screen destroyed so dialogs and replies that arrive late skip UI work.
        destoryStatus = true;

        MyLog.debug(getClass(), "============onDestroy===========");

        clears();

        // isFan is set to true only when the current intent carries a "status" extra.
        if (!Utils.isNull(getIntent().getStringExtra("status"))) {
            MyApplication.getInstance().isFan = true;
        } else {
            MyApplication.getInstance().isFan = false;
        }
        super.onDestroy();
    }

    /**
     * Drops dialogs and pages, stops the timer and resets MyApplication state; view removal is
     * wrapped so an exception there only logs.
     */
    private void clears() {
        SimpleProgressDialog.dismiss();
        dis = null;
        di = null;
        daa = null;
        dialog = null;
        mPageViews.clear();

        if (timer != null) {
            timer.stop();
        }
        MyApplication.getInstance().onReset();
        try {
            if (mViewPager != null) {
                mViewPager.removeAllViews();
                mViewPager.removeAllViewsInLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first back press with a paper loaded opens the leave dialog and consumes the event;
     * repeat events and other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(isNewIntent ){
            finish();
        }
        if(info != null && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
            showDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
