/*
 * Shows a set of questions in a ViewPager, one BaseSubView page per QuestionGroup, for browsing or
 * for removing questions from the collection or error book. With no ZhangJIeBean argument and the
 * isJieXi flag set, pages come from lists already held by QuestionTypeManager. Otherwise a browse
 * request is sent, and its result is turned into groups by PaperInfoDAO, stored in
 * QuestionTypeManager and read back into pages. Each page change runs through onChanage, which
 * syncs the counter, title, current group, collection icon and follow-up questions. Requests go
 * out through getConnection().doGet with action codes and return in onSucceed or onFailed. Events
 * from the application's message bus arrive in ObServerResult.
 */
package com.calmeto.mops.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.ObServerListener;
import com.calmeto.mops.common.QuestionTypeManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.common.ZhangJIeBean;
import com.calmeto.mops.manager.config.IntentConfig;
import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.QuestionGroup;
import com.calmeto.mops.manager.db.dao.PaperInfoDAO;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.EndResult;
import com.calmeto.mops.manager.response.MyAskingResult;
import com.calmeto.mops.manager.response.MyErrorBrowseResult;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.subject.SubjectService;
import com.calmeto.mops.ui.activitys.subject.PaPianActivity;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.ui.base.BaseSubView;
import com.calmeto.mops.ui.view.SubjectJSFXView;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.Anticlockwise;
import com.calmeto.mops.widget.SubjectListerner;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;
import com.calmeto.mops.widget.tab.MyFragmentPageAdapter;

import java.util.ArrayList;

/**
 * Acts as a click handler for its icons, a SubjectListerner for page jumps requested by a sub
 * view, and an application message-bus observer registered in initListener.
 */
public class QuestionFragment extends BaseFragment implements View.OnClickListener, SubjectListerner, ObServerListener {
    private BaseSubView subView;
    private TextView tv_title, tv_dq, tv_zong;
    private Anticlockwise timer;
    private ImageView iv_collection, iv_kp, iv_visbile;
    /**
     * True means the collection and analysis icons are hidden; onClick flips it and
     * onTitleBarVisbile applies it.
     */
    private boolean isVisbile = false;
    /**
     * Pages in display order; a page's index here is its ViewPager position, which is why reset
     * can remove the current page by mCurIndex.
     */
    private ArrayList<BaseSubView> mPageViews = new ArrayList<BaseSubView>();

    private QuestionGroup mGroup;
    /**
     * Zero-based index of the selected page, set only in onChanage and used by reset and the "next
     * page" message.
     */
    private int mCurIndex;
    private ZhangJIeBean jb;
    private boolean isChild, isCozuo;
    private ViewPager mViewPager;
    private MyFragmentPageAdapter mAdapter;
    /**
     * Page count cached when the adapter is built; onChanage compares it with position + 1 to
     * detect the last question.
     */
    private int viewSize;
    public String examsubjectID;
    private String oid;
    /**
     * These codes double as request ids, so onSucceed and onFailed use them to tell which reply
     * arrived; they must stay distinct from each other and from GET_SUB_DATA.
     */
    private final int ACTION_ADD_CONNECTION = 13;// 收藏
    private final int ACTION_REMOVE_CONNECTION = 14;// 移除收藏
    private final int ACTION_GET_ASKING = 15;// 追问
    private final int ACTION_ADD_ASKING = 16;// 追问
    private final int ACTION_END_SUBJECT = 17;// 结束考试

    public boolean isFlag;
    public boolean isPause = true;
    /**
     * Message channel used for page jumps; initListener may switch it to 667, and ObServerResult
     * compares against this field rather than the constant.
     */
    public int UPDATE_CHECK = MessageType.UPDATE_CHECK;
    public AlertDialog dialog;
    public final int GET_SUB_DATA = 2312;
    MyErrorBrowseResult browseResult;
    /**
     * Selects the error-data list over the normal groups in initData, and selects the jump channel
     * in initListener.
     */
    private boolean statusError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Read before anything else because initListener and initData depend on it; getArguments()
        // must have been set, for example by newInstance.
        statusError = args.getBoolean("bool");
        examsubjectID = ChapterManager.getInstance().getChapter().id;
        MyLog.debug(getClass(), "statusError:" + statusError);
        // A ZhangJIeBean argument forces the server path in getSoucre: isFlag becomes true, so the
        // local-load branch there cannot be taken even though isJieXi is set here.
        if (!Utils.isNull(getArguments().getSerializable("ZhangJIeBean"))) {
            isFlag = true;
            MyApplication.getInstance().isJieXi = true;
            jb = (ZhangJIeBean) getArguments().getSerializable("ZhangJIeBean");
            oid = jb.oid;
        } else if (MyApplication.getInstance().isJieXi) {
            oid = args.getString(IntentConfig.OID);
        }
    }

    @Override
    public void initUI() {
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        iv_kp = (ImageView) findViewById(R.id.iv_kp);
        iv_visbile = (ImageView) findViewById(R.id.iv_visbile);
        tv_title = (TextView) findViewById(R.id.tv_sub_title);
        tv_dq = (TextView) findViewById(R.id.tv_dq);
        tv_zong = (TextView) findViewById(R.id.tv_zong);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        // Outside the error book the collection icon is never useful, so it is hidden from the
        // start; onTitleBarVisbile keeps it hidden.
        if (!Utils.isNull(jb)) {
            if (!jb.isError) {
                iv_collection.setVisibility(View.GONE);
            }
        }
        // Listeners are registered before data loading starts, so messages raised while pages are
        // built are not lost, and UPDATE_CHECK already holds its final channel.
        initListener();
        getSoucre();

    }

    /**
     * Packs the three values under the keys onCreate reads back; a null zb leads onCreate into the
     * bean-less branch.
     */
    public static QuestionFragment newInstance(boolean statusError, String oid, ZhangJIeBean zb) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("bool", statusError);
        bundle.putString(IntentConfig.OID, oid);
        bundle.putSerializable("ZhangJIeBean", zb);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_subject_browse;
    }

    /**
     * Rebuilds the pager after the current question is removed. The page is dropped locally right
     * away, without waiting for the server reply, and removed from QuestionTypeManager by the
     * group's oid. Example: five pages with mCurIndex 2 leave four pages, the total shows "4", and
     * the pager restarts at page 0. When no page is left, the empty-question callback fires
     * instead.
     */
    private void reset() {
        isCozuo = true;
        MyLog.debug(getClass(), "...reset...");
        // Views and adapter are cleared first so the pager does not keep showing the removed page
        // while the list shrinks.
        mViewPager.removeAllViews();
        mViewPager.removeAllViewsInLayout();
        mViewPager.setAdapter(null);
        if (mPageViews.size() > 0) {
            // subView is the page selected by the last onChanage, so its group is the one at
            // mCurIndex being removed.
            QuestionTypeManager.getInstance().removePosition(statusError, subView.getGroup().oid);
            mPageViews.remove(mCurIndex);
            MyLog.debug(getClass(), "mPageViews:" + mPageViews.size());
            if (mPageViews.size() > 0) {
                SimpleProgressDialog.show(mContext);
                viewSize = mPageViews.size();
                tv_zong.setText("" + mPageViews.size());
                MyLog.debug(getClass(), "=========viewSize：" + viewSize);
                if (viewSize > 0) {
                    getToolBar().setRightActionBarOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog();
                        }
                    });
                    mViewPager.setOffscreenPageLimit(3);
                    mAdapter = new MyFragmentPageAdapter(mPageViews);
                    mViewPager.setAdapter(mAdapter);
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
                    // After rebuilding, selection is forced to the first page so counter, title
                    // and icon match the new list.
                    onChanage(0);
                    SimpleProgressDialog.dismiss();
                } else {
                    showEmptyQustion();
                }
            } else {
                showEmptyQustion();
            }

        } else {
            showEmptyQustion();
        }
    }

    /**
     * 没有题目时回调
     */
    private void showEmptyQustion() {
        // The listener is optional; without one an empty list shows nothing further.
        if (listener != null)
            listener.onNotListener();
    }

    public QuestionListener listener;

    public void setQuestionListener(QuestionListener listener) {
        this.listener = listener;
    }

    public interface QuestionListener {
        void onNotListener();
    }

    /**
     * Sends the removal request that matches the list type, then removes the page locally through
     * reset. It needs jb to be set, so it is reached only on the bean path.
     */
    public void remove() {
        if (mPageViews.size() > 0) {
            if (jb.isError) {
                removeError();
            } else {
                removeCollection();
            }
            reset();
        }
    }

    /**
     * 获取数据
     */
    private void getSoucre() {
        // The local path runs only without a bean in isJieXi mode. Pages are built in the
        // background and bound to the pager in onPostExecute on the UI thread.
        if (MyApplication.getInstance().isJieXi && !isFlag) {
            SimpleProgressDialog.show(mContext);
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    initData();
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    initView();
                }
            }.execute();
        } else {
            // The browse request asks for type 1 for the error book and 2 otherwise; the reply is
            // handled under GET_SUB_DATA in onSucceed.
            int i = jb.isError ? 1 : 2;
            BaseRequest request = new SubjectService().getMyErrorBrowse(UserInfoManager.getInstance().getUserData(), i, jb.jieID, examsubjectID, jb.zhangID);
            getConnection().doGet(GET_SUB_DATA, request);
        }
    }


    /**
     * 获取题目数据
     */
    private void initData() {
        // Copies whichever QuestionTypeManager list matches statusError into pages; a null list
        // leaves mPageViews empty.
        if (statusError) {
            MyLog.debug(getClass(), "load getErrorData...");
            if (!Utils.isNull(QuestionTypeManager.getInstance().getErrorData())) {
                for (QuestionGroup group : QuestionTypeManager.getInstance().getErrorData()) {
                    mPageViews.add(new BaseSubView(mContext, group));
                }
            }
        } else {
            MyLog.debug(getClass(), "load getGroups...");
            if (!Utils.isNull(QuestionTypeManager.getInstance().getGroups())) {
                for (QuestionGroup group : QuestionTypeManager.getInstance().getGroups()) {
                    mPageViews.add(new BaseSubView(mContext, group));
                }
            }
        }
    }

    /**
     * The dialog is built once and reused on later calls. "Yes" closes it and calls remove; "No"
     * only closes it. It cannot be dismissed by back or an outside tap.
     */
    public void showDialog() {
        if (dialog == null) {
            View v = View.inflate(mContext, R.layout.ext_layout, null);
            String str = "是否移除该题?";
            ((TextView) v.findViewById(R.id.dlg_title)).setText(str);
            dialog = new CustomDialogUtil().showDialog(mContext, v, "是", "否",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            remove();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    /**
     * 加载题目页面
     */
    private void initView() {
        // Binds pages loaded on the local path. Unlike initSubjectUI it installs no toolbar remove
        // action, and it fires no empty callback when the list is empty.
        SimpleProgressDialog.dismiss();
        viewSize = mPageViews.size();
        if (viewSize > 0) {
            tv_zong.setText("" + mPageViews.size());
            mViewPager.setOffscreenPageLimit(3);
            mAdapter = new MyFragmentPageAdapter(mPageViews);
            mViewPager.setAdapter(mAdapter);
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
            // The counter is set to 1 here because onChanage(0) below writes the same value; the
            // first page is selected explicitly since setting the adapter does not call
            // onPageSelected.
            tv_dq.setText("1");
            onChanage(0);
        }
    }

    /**
     * Used after a server browse: when isload is true it appends the groups just stored in
     * QuestionTypeManager, then binds the pager. The toolbar's right action is wired to the remove
     * dialog only when pages exist; otherwise the empty callback fires.
     */
    private void initSubjectUI(boolean isload) {
        if (isload) {
            if (!Utils.isNull(QuestionTypeManager.getInstance().getGroups())) {
                for (QuestionGroup group : QuestionTypeManager.getInstance().getGroups()) {
                    mPageViews.add(new BaseSubView(mContext, group));
                }
            }
        }
        viewSize = mPageViews.size();
        // This overwrites the total set in initGroupsTask with the actual number of pages built.
        tv_zong.setText("" + mPageViews.size());
        MyLog.debug(getClass(), "=========viewSize：" + viewSize);
        if (viewSize > 0) {
            getToolBar().setRightActionBarOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
            mViewPager.setOffscreenPageLimit(3);
            mAdapter = new MyFragmentPageAdapter(mPageViews);
            mViewPager.setAdapter(mAdapter);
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
            onChanage(0);
        } else {
            showEmptyQustion();
        }

    }


    /**
     * viewpager改变
     *
     * @param position
     */
    private void onChanage(int position) {
        // Central page-change step, also called directly for page 0. Example: with viewSize 5,
        // position 4 gives 4 + 1 == 5, so the "last question" toast shows and the counter reads
        // "5".
        MyLog.debug(getClass(), "viewSize:" + viewSize + " position:" + position);
        if (viewSize == position + 1) {
            ToastUtil.show(mContext, "已是最后一题");
        }
        // QuestionTypeManager and titleIndex keep one-based numbers, while mCurIndex stays
        // zero-based.
        QuestionTypeManager.getInstance().setPosition(position + 1);
        mCurIndex = position;
        BaseSubView bv = mPageViews.get(position);
        if (bv != null) {
            tv_dq.setText("" + (position + 1));
            subView = bv;
            tv_title.setText(Html.fromHtml(bv.getSubjectTitle()));
            // Each new page starts as a normal page; only an UPDATE_CHILD message sets isChild
            // again, so ask replies for a new page do not go to a child view by mistake.
            isChild = false;
            setGroup(bv.getGroup());
            mGroup.titleIndex = position + 1;
            // The icon follows the group's stored flag, and setImage writes the same value back.
            setImage(mGroup.isCollection);
            subView.onResume();
            // Passing false lets loadMyAsking skip the request when the page's ask view is already
            // installed.
            loadMyAsking(false);

        }
    }

    private void finish() {
        mContext.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_collection:
                toCollection();
                break;
            case R.id.iv_kp:
                // 解析状态
                Intent intent = new Intent(mContext, PaPianActivity.class);
                intent.putExtra(IntentConfig.OID, oid);
                intent.putExtra("status", "status");
                intent.putExtra("statusError", statusError);
                startActivity(intent);
                break;
            case R.id.iv_visbile:// 标题栏显影
                // Toggles between hidden and shown; each tap reverses the previous state.
                if (!isVisbile) {
                    isVisbile = true;
                } else {
                    isVisbile = false;
                }
                onTitleBarVisbile();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void initListener() {
        MyApplication application = MyApplication.getInstance();
        // All channels are bound to this fragment through the application object, so this instance
        // receives them from then on.
        application.setMessageListener(MessageType.UPDATE_FRAMENT, this);
        // The page-jump channel is 667 for the error list and MessageType.UPDATE_CHECK otherwise.
        // It must be changed before the registration below, because ObServerResult compares against
        // the same field.
        if (statusError) {
            UPDATE_CHECK = 667;
        }
        application.setMessageListener(UPDATE_CHECK, this);
        application.setMessageListener(MessageType.UPDATE_ADDTASK, this);
        application.setMessageListener(MessageType.UPDATE_CHILD, this);
        application.setMessageListener(MessageType.UPDATE_SEND_SUBJECT, this);
        iv_kp.setOnClickListener(this);
        iv_visbile.setOnClickListener(this);
        iv_collection.setOnClickListener(this);
    }

    @Override
    public void ObServerResult(int messageType, Object obj) {
        // Each branch below matches one channel registered in initListener.
        if (messageType == MessageType.UPDATE_FRAMENT) {
            // UPDATE_FRAMENT advances one page past the currently selected index.
            mViewPager.setCurrentItem(mCurIndex + 1);
        } else if (messageType == UPDATE_CHECK) {
            // The jump message carries a one-based position; for example, 3 selects pager index 2.
            // A missing extra gives 0, so the pager is asked for item -1.
            int position = ((Intent) obj).getIntExtra("position", 0);
            MyLog.error(getClass(), "=======position：" + (position - 1));
            mViewPager.setCurrentItem(position - 1);
        } else if (messageType == MessageType.UPDATE_ADDTASK) {
            // The follow-up text comes in the intent's "askinfo" extra and is posted for the
            // current group.
            addMyAsking(((Intent) obj).getStringExtra("askinfo"));
        } else if (messageType == MessageType.UPDATE_CHILD) {
            // isChild is set before the request so the ACTION_GET_ASKING reply goes to the child
            // analysis view.
            isChild = true;
            getConnection().doGet(ACTION_GET_ASKING, new SubjectService().getMyAsking(UserInfoManager.getInstance().getUserData(), mGroup.oid), false);
        }
    }

    /**
     * 标题栏想隐现况
     */
    private void onTitleBarVisbile() {
        // Outside the error book the collection icon stays hidden in both states; the analysis
        // icon always follows isVisbile.
        if (!Utils.isNull(jb)) {
            if (!jb.isError) {
                iv_collection.setVisibility(View.GONE);
            } else {
                iv_collection.setVisibility(isVisbile ? View.GONE : View.VISIBLE);
            }
        } else {
            iv_collection.setVisibility(isVisbile ? View.GONE : View.VISIBLE);
        }
        iv_kp.setVisibility(isVisbile ? View.GONE : View.VISIBLE);
    }

    /**
     * 收藏题
     */
    private void toCollection() {
        // Uses the current page's group flag, which setImage keeps in step with the icon, so
        // repeated taps alternate between add and remove.
        if (subView.getGroup().isCollection) {// 如果已收藏;
            // 移除收藏
            removeCollection();
        } else {
            // 添加收藏
            addCollection();
        }

    }

    /**
     * Sets the group that every collection, error and follow-up request below uses for its oid;
     * onChanage calls it for each selected page.
     */
    public void setGroup(QuestionGroup mGroup) {
        this.mGroup = mGroup;
    }

    /**
     * 添加收藏
     */
    private void addCollection() {
        // Success is handled under ACTION_ADD_CONNECTION, where the icon changes only if the
        // server reports success.
        getConnection().doGet(ACTION_ADD_CONNECTION, new SubjectService().addCollection(UserInfoManager.getInstance().getUserData(), mGroup.oid, ""));
    }

    /**
     * 移除收藏
     */
    private void removeCollection() {
        // Shares ACTION_REMOVE_CONNECTION with removeError, so both replies clear the collection
        // icon the same way.
        getConnection().doGet(ACTION_REMOVE_CONNECTION, new SubjectService().rmovewCollection(UserInfoManager.getInstance().getUserData(), false, null, mGroup.oid));
    }

    private void removeError() {
        getConnection().doGet(ACTION_REMOVE_CONNECTION, new SubjectService().removeError(UserInfoManager.getInstance().getUserData(), false, null, mGroup.oid));
    }

    /**
     * 追问
     *
     * @param askInfo
     */
    public void addMyAsking(String askInfo) {
        // Posts the text for mGroup; the reply under ACTION_ADD_ASKING decides how the list is
        // refreshed.
        MyLog.debug(getClass(), "==addMyAsking==");
        getConnection().doGet(ACTION_ADD_ASKING, new SubjectService().addAsking(UserInfoManager.getInstance().getUserData(), askInfo, mGroup.oid));
    }

    /**
     * Fetches follow-ups only when the user's ask feature is on and the child view has not yet
     * loaded them. With isLoad false, an already installed ask view is left as is; isLoad true,
     * used after a successful add, skips that check.
     */
    public void loadMyAsking(boolean isLoad) {
        if (UserInfoManager.getInstance().isOpenTiWen() && !subView.getChildView().isLoadAsking) {
            if (!isLoad && subView.getChildView().isInstallView)
                return;
            MyLog.debug(getClass(), "==loadMyAsking==");
            getConnection().doGet(ACTION_GET_ASKING, new SubjectService().getMyAsking(UserInfoManager.getInstance().getUserData(), mGroup.oid), false);
        }
    }


    @Override
    public void onSucceed(int what, BaseResp result) {
        switch (what) {
            case GET_SUB_DATA:
                // An empty or missing elist counts as no questions and fires the empty callback
                // instead of building groups.
                browseResult = BaseService.parseJsonData(result, MyErrorBrowseResult.class);
                if (!Utils.isNull(browseResult) && !Utils.isNull(browseResult.elist) && browseResult.elist.size() > 0) {
                    initGroupsTask();
                } else {
                    showEmptyQustion();
                }
                break;
            case ACTION_END_SUBJECT:
                EndResult result1 = BaseService.parseJsonData(result, EndResult.class);
                // The message shown is the server's errMsg, and the screen closes either way.
                ToastUtil.show(mContext, result.errMsg);
                finish();
                break;
            case ACTION_ADD_CONNECTION:
                if (!Utils.isNull(result)) {
                    // The icon changes only on a reported success; a failed add leaves it
                    // unchanged with no message.
                    if (result.isSuceed) {
                        ToastUtil.show(mContext, "收藏成功");
                        setImage(true);
                    }
                }
                break;
            case ACTION_REMOVE_CONNECTION:
                // Here the icon is cleared without checking isSuceed, so it shows "not collected"
                // even when the server reports an error.
                ToastUtil.show(mContext, result.errMsg);
                // The same action code also serves error-book removal.
                setImage(false);
                break;
            case ACTION_GET_ASKING:// 获取追问
                MyAskingResult model = BaseService.parseJsonData(result, MyAskingResult.class);
                if (!Utils.isNull(model) && !Utils.isNull(model.anslist) && model.anslist.size() > 0) {
                    // Small-question groups, and requests started by UPDATE_CHILD, route answers to
                    // the analysis child view. They reach it only when that view is a
                    // SubjectJSFXView; otherwise nothing is updated.
                    if (isChild || mGroup.isXiao) {
                        MyLog.debug(getClass(), "更新小题UI...:");
                        if (subView.getChildView() instanceof SubjectJSFXView) {
                            ((SubjectJSFXView) subView.getChildView()).onAnsResult(model.anslist);
                        }
                    } else {
                        subView.getChildView().initAskingView(model.anslist);
                    }
                }
                break;
            case ACTION_ADD_ASKING:// 添加追问
                MyAskingResult re = BaseService.parseJsonData(result, MyAskingResult.class);
                // A reply that cannot be parsed shows "添加失败". Child and small-question groups
                // always refetch through a direct request; normal groups refetch only when
                // addResult is "1", forcing the load with loadMyAsking(true).
                if (!Utils.isNull(re)) {
                    ToastUtil.show(mContext, result.errMsg);
                    if (isChild || mGroup.isXiao) {
                        getConnection().doGet(ACTION_GET_ASKING, new SubjectService().getMyAsking(UserInfoManager.getInstance().getUserData(), mGroup.oid), false);
                    } else {
                        if (re.addResult.equals("1")) {
                            loadMyAsking(true);
                        }
                    }
                } else {
                    ToastUtil.show(mContext, "添加失败");
                }
                break;
        }
    }

    /**
     * Runs after a non-empty browse reply. The background step converts elist into groups stored
     * under jb.oid, then the UI thread shows the reply's item count and builds pages with
     * initSubjectUI(true).
     */
    private void initGroupsTask() {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                SimpleProgressDialog.show(mContext);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // jb.isZuo is passed through to PaperInfoDAO along with the raw elist; the stored
                // groups are what initSubjectUI reads back.
                QuestionTypeManager.getInstance().setGroups(jb.oid, new PaperInfoDAO().getMaps(jb.oid, browseResult.elist, jb.isZuo));
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                tv_zong.setText("" + browseResult.elist.size());
                SimpleProgressDialog.dismiss();
                initSubjectUI(true);
            }
        }.execute();
    }

    @Override
    public void onFailed(int what, String errorMsg) {
        // Every failure shows its message; only a failed end-exam request also closes the screen.
        ToastUtil.show(mContext, errorMsg);
        switch (what) {
            case ACTION_END_SUBJECT:
                finish();
                break;
        }
    }

    /**
     * 设置图标
     *
     * @param flgs
     */
    private void setImage(boolean flgs) {
        // The group's flag is updated along with the drawable, so toCollection and later onChanage
        // calls see the state the icon shows.
        mGroup.isCollection = flgs;
        if (flgs) {
            iv_collection.setImageDrawable(getResources().getDrawable(R.mipmap.shouchang_ok));
        } else {
            iv_collection.setImageDrawable(getResources().getDrawable(R.mipmap.shouchang_not));
        }
    }

    @Override
    public void onLoadData(Object obj) {

    }

    @Override
    public void onCheckItem(Object... obj) {
        // The first argument must be an Integer, since it is unboxed; value 1 means jump to the
        // position held in QuestionTypeManager.
        if ((Integer) obj[0] == 1) {
            mViewPager.setCurrentItem(QuestionTypeManager.getInstance().getPosition());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clears();
    }

    /**
     * Releases what the screen holds: closes the database, drops pages and stops the timer if one
     * was set. Application state is reset only outside isJieXi mode, so analysis mode keeps its
     * shared data.
     */
    private void clears() {
        DBManager.getInstance().closeDatabase();
        mPageViews.clear();
        if (timer != null) {
            timer.stop();
        }
        if (!MyApplication.getInstance().isJieXi) {
            MyApplication.getInstance().onReset();
        }
        // View removal is wrapped so an exception during teardown is printed instead of escaping
        // onDestroy.
        try {
            if (mViewPager != null) {
                mViewPager.removeAllViews();
                mViewPager.removeAllViewsInLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
