/*
 * Loads a group question's sub-questions from the database on a background task, builds one
 * BaseSubView page per sub-question and pages through them with a ViewPager and a RadioGroup
 * indicator. Stored group answers are split on ∠ and handed to the pages in order, and the group's
 * diScore is split evenly among the sub-questions. onResume starts loadData, whose task ends in
 * initData, which builds the pages and sets up page 0 through onChanage. After that, messages
 * registered with MyApplication drive the view: _CHECK rebuilds the group answer and score from
 * every sub-question, and UPDATE_FRAMENT_XIAO moves the pager on or, on the last page, may forward
 * UPDATE_FRAMENT.
 */
package com.calmeto.mops.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.calmeto.mops.R;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.ObServerListener;
import com.calmeto.mops.common.ObServerManager;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.manager.db.dao.QuestionDAO;
import com.calmeto.mops.manager.response.asking.MyAskingBean;
import com.calmeto.mops.ui.activitys.DipActivity;
import com.calmeto.mops.ui.base.BaseSubView;
import com.calmeto.mops.ui.base.BaseSubjectChildView;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.GuidePageAdapter;
import com.calmeto.mops.widget.ViewUtils;
import com.calmeto.mops.widget.sliding.SlidingUpPanelLayout;

import java.util.ArrayList;

/**
 * A group question whose sub-questions are shown one per page in a ViewPager. It listens for
 * message _CHECK to total the group score and for UPDATE_FRAMENT_XIAO to move to the next
 * sub-question.
 */
public class SubjectJSFXView extends BaseSubjectChildView implements
        ObServerListener {

    /**
     * Page on screen, set in onChanage; onAnsResult forwards asking data only to it, so it does
     * nothing before the first page has been selected.
     */
    private BaseSubView bv;
    private SlidingUpPanelLayout slidingUpPanel;
    private ViewPager mViewPager;// 页卡内容
    /**
     * One page per loaded sub-question, in the same order as list, so index i here, answers[i] and
     * list.get(i) all refer to the same sub-question.
     */
    private ArrayList<BaseSubView> mPageViews = new ArrayList<BaseSubView>();
    /**
     * Sub-question of the page on screen, read by ObServerResult to decide whether the last page
     * may finish the group.
     */
    private QuestionGroup mGroup;// 本题
    private RadioGroup indicator;
    /**
     * Stays null until the background load fills it, which is what lets loadData run the load only
     * once.
     */
    private ArrayList<QuestionGroup> list;
    private int questionSize;// 题干数量
    /**
     * Score worth one sub-question: the group's diScore split evenly, e.g. diScore 6 over 3
     * sub-questions gives 2 each, added once per correct sub-question in onChildResult.
     */
    public double xtiScore;
    private int position;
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
     * Index of the page on screen, kept equal to position by onChanage and used to find the next
     * page.
     */
    private int mCurIndex;
    /**
     * Page count taken after initData builds the pages; compared with mCurIndex + 1 to detect the
     * last page.
     */
    private int viewSize;

    public SubjectJSFXView(Context context) {
        super(context, R.layout.view_jf, true);

    }

    @Override
    public void onCreate() {
        isLoadAsking = true;
        initUI();
    }

    private void showDipDialog() {
        String tips = SharedPreferencesUtil.getString(mContext, "dip");
        // The guide activity opens only when the "dip" preference holds a value and "fldip" is
        // still empty.
        if (!Utils.isNull(tips) && Utils.isNull(SharedPreferencesUtil.getString(mContext, "fldip"))) {
            Intent intent = new Intent(mContext, DipActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mContext.startActivity(intent);
        }
    }

    private void initUI() {


        initListener();
        slidingUpPanel = (SlidingUpPanelLayout) viewById(R.id.sliding_layout);
        mViewPager = (ViewPager) viewById(R.id.viewPager);
        indicator = (RadioGroup) viewById(R.id.radioGroup);
    }

    private void initListener() {
        MyApplication app = MyApplication.getInstance();
        // Registers for both messages handled in ObServerResult; without this neither the group
        // score nor the page advance is ever triggered.
        app.setMessageListener(MessageType._CHECK, this);
        app.setMessageListener(MessageType.UPDATE_FRAMENT_XIAO, this);
    }

    @Override
    public void onResume() {
        loadData();
    }

    private void loadData() {
        // Runs only while list is still null, so later resumes keep the pages already built.
        if (Utils.isNull(list)) {
            getGroup().isFL = true;
            // ======分类----------题干-------------
            loadDataSoucre(1);
            initTitle();
        }
    }

    /**
     * Type 1 is the only case handled: the database query runs in doInBackground on a worker
     * thread and initData runs in onPostExecute on the UI thread, where the views may be touched.
     */
    private void loadDataSoucre(final int type) {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                Object obj = null;
                switch (type) {
                    case 1:
                        // Checked again here because this runs later, on the worker thread.
                        if (list == null) {
                            QuestionDAO dao = new QuestionDAO();
                            list = dao.getQuestions(getGroup().oid);
                            questionSize = list.size();
                            xtiScore = getGroup().diScore / questionSize;
                            MyLog.error(getClass(), "======getGroup().iScore:" + getGroup().diScore + " xtiScore:" + xtiScore);
                        }
                        break;
                }
                return obj;
            }

            @Override
            protected void onPostExecute(Object result) {
                switch (type) {
                    case 1:
                        initData();
                        break;
                }
            }
        }.execute();
    }

    /**
     * 把每个组外面的答案处理
     */
    private String[] getGroupAnswer() {
        if (!Utils.isNull(getGroup().myAnswer)) {
            try {
                // 每个组的答案分割 例如："A∠B∠C"
                return getGroup().myAnswer.split("∠", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void initData() {
        // With a null or empty list no page is built, viewSize stays 0 and no adapter or listener
        // is set.
        if (!Utils.isNull(list) && !list.isEmpty() && list.size() > 0) {
            String[] answers = getGroupAnswer();
            // checkZuo is asked once for all pages; when it returns false, each sub-question that
            // has a stored answer is also marked isZ.
            boolean bol = checkZuo();
            int size = list.size();

            for (int i = 0; i < size; i++) {
                QuestionGroup q = list.get(i);
                q.vedioUrl = getGroup().vedioUrl;// 组的视频
                // If answers is null or shorter than list, the exception is caught and the page is
                // still added, just without a restored answer.
                try {
                    String an = answers[i];
                    MyLog.debug(getClass(), i + " =====answer:" + an);
                    if (!Utils.isNull(an)) {
                        if (!bol) {
                            q.isZ = true;
                        }
                        q.myAnswer = answers[i];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPageViews.add(new BaseSubView(mContext, q, true));
            }
        }
        viewSize = mPageViews.size();
        if (viewSize > 0) {
            showDipDialog();
            GuidePageAdapter mGuidePageAdapter = new GuidePageAdapter(
                    mPageViews);
            mViewPager.setAdapter(mGuidePageAdapter);
            ViewUtils.setIndicator(indicator, mPageViews.size(), mContext);
            // Every later page change, by swipe or by setCurrentItem, goes through onChanage.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    onChanage(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The first page is set up here directly, since the listener is attached after the
            // adapter and reacts only to later changes.
            onChanage(0);
        }
    }

    private void onChanage(int position) {
        // The page index itself is passed as the id of the radio button to check.
        indicator.check(position);
        this.position = position;
        mCurIndex = position;
        BaseSubView subView = mPageViews.get(position);
        if (subView != null) {
            bv = subView;
            mGroup = subView.getGroup();
            // titleIndex is 1-based, so page 0 shows as sub-question 1.
            mGroup.titleIndex = position + 1;
            // A sub-question of type TYPE_BDXXZ is switched to TYPE_DUO when its page is shown.
            if (mGroup.uQuestionType
                    .equalsIgnoreCase(AppConfig.TYPE_BDXXZ)) {
                mGroup.uQuestionType = AppConfig.TYPE_DUO;
            }
            subView.onResume();
            // UPDATE_CHILD is sent only the first time a page is shown. After that the flag stays
            // true.
            if (!subView.xiaoLoadAsking) {
                MyApplication.getInstance().sendTaskReceiver(
                        MessageType.UPDATE_CHILD, null);
            }
            subView.xiaoLoadAsking = true;
        }
    }

    /**
     * Rebuilds the group result from all sub-questions: each answer is appended followed by ∠, a
     * blank answer leaves an empty slot, the score grows by xtiScore for each sub-question whose
     * isOK is true, and the group is OK only if every one is. E.g. with xtiScore 2 and answers
     * "A", none, "C" where only the first is right, the text is "A∠∠C∠" before toSubString, iScore
     * ends at 2 and setOKDa gets false.
     */
    public void onChildResult() {
        MyLog.error(getClass(), "===============onChildResult===============");
        // Reset first so a repeated _CHECK recomputes the score instead of adding to it.
        getGroup().iScore = 0;
        boolean isOK = true;
        getGroup().isZ = true;
        StringBuffer sb = new StringBuffer("");
        for (QuestionGroup question : list) {
            if (!Utils.isNull(question.myAnswer)) {
                sb.append(question.myAnswer);
            }
            sb.append("∠");
            if (!question.isOK) {
                isOK = false;
            } else {
                // 如果小题答对了
                getGroup().iScore += xtiScore;
            }
        }
        getGroup().myAnswer = sb.toString();
        if (!Utils.isNull(getGroup().myAnswer)) {
            getGroup().myAnswer = Utils.toSubString(getGroup().myAnswer.toString());
        }
        MyLog.error(getClass(), "总得分:" + getGroup().iScore);
        if (isOK) {
            isTiao = true;
            setOKDa(true);
            MyLog.debug(getClass(), "OK");
        } else {
            isTiao = false;
            setOKDa(false);
            MyLog.debug(getClass(), "Error");
        }
        // 获取答案解析
        QuestionTypeManager.getInstance().getSubjecteEndDataSoucre();
    }

    /**
     * Both message types arrive through the listeners registered in initListener.
     */
    @Override
    public void ObServerResult(int messageType, Object obj) {
        if (messageType == MessageType._CHECK) {// 组得分
            onChildResult();
        } else if (messageType == MessageType.UPDATE_FRAMENT_XIAO) {
            MyLog.error(getClass(), "viewSize:" + viewSize + " mCurIndex+1：" + mCurIndex + "1");
            // On the last page, once that sub-question is done, the pager does not move. It only
            // broadcasts UPDATE_FRAMENT under the isFan or isJieXi/isOK condition below. Any other
            // page advances by one.
            if (viewSize == mCurIndex + 1
                    && mGroup.isZ && mGroup.isXiao) {
                if (MyApplication.getInstance().isFan
                        || (!(MyApplication.getInstance().isJieXi) && mGroup.isOK)) {
                    ObServerManager.getInstance(mContext).sendMessageBroadcast(
                            MessageType.UPDATE_FRAMENT, null);
                }
            } else {
                mViewPager.setCurrentItem(mCurIndex + 1);
            }
        }
    }

    @Override
    public void onAnsResult(ArrayList<MyAskingBean> anslist) {
        // Asking results go to the child view of the page on screen only.
        if (!Utils.isNull(bv)) {
            MyLog.debug(getClass(), "onAnsResult:"
                    + bv.getGroup().uQuestionType);
            bv.getChildView().initAskingView(anslist);
        }
    }
}
