/*
 * Runs the main screen after login: a home fragment, a side drawer that lists exam types, and a
 * drop-down for picking a chapter. onCreate starts an update check, registers for application
 * messages and builds the views. onResume loads the local chapters for exam id "13" in the
 * background and then requests the exam type list. The response fills the drawer adapter and picks
 * a default type. Picking a type either reopens a question database or offers to download one. The
 * methods share the activity's fields, mainly exmTypelist, chapterList, selected, mChapter and
 * mHomeFsragment, so each step reads what an earlier one stored.
 */
package com.calmeto.mops;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.github.mikephil.charting.utils.FileUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.DownManager;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.ObServerListener;
import com.calmeto.mops.common.UpdateManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.ChapterInfoBean;
import com.calmeto.mops.manager.db.dao.ChapterInfoDAO;
import com.calmeto.mops.manager.db.dao.VersitionDAO;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.AppVestionListener;
import com.calmeto.mops.manager.response.AppVestionResult;
import com.calmeto.mops.manager.response.HomeQuestionResult;
import com.calmeto.mops.manager.service.AppService;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.ui.activitys.SettingActivity;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.ui.base.ViewListener;
import com.calmeto.mops.ui.fragment.NewHomeFragment;
import com.calmeto.mops.ui.fragment.NotFragment;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.NetworkManager;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.ViewUtil;
import com.calmeto.mops.utils.netutil.ConnectionController;
import com.calmeto.mops.utils.netutil.HttpListener;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;
import com.calmeto.mops.widget.dialog.DipDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives application messages through ObServerResult, HTTP results through onSucceed and
 * onFailed, and clicks through onClick.
 */
public class FrameworkActivity extends AppCompatActivity implements ObServerListener, HttpListener, ViewListener, View.OnClickListener {
    private DrawerLayout mDrawerLayout;
    /**
     * Fragment now on screen; switchFragment compares the target against it and does nothing when
     * they are the same.
     */
    private BaseFragment mCurFragment;
    /**
     * Created once by initFragment and never replaced; the download dialogs pass the chosen type
     * to it through setDownloadData.
     */
    private BaseFragment mHomeFsragment;
    /**
     * Time of the last back press that showed the exit hint, in milliseconds.
     */
    private long mLastPressBackTime = 0;
    private RelativeLayout my_drawer;
    private ListView mListView;
    /**
     * Stays null until the first non-empty type list arrives; onResume reloads the data while it
     * is null.
     */
    private TypeQuestionAdapter adapter;
    /**
     * Local chapters read in getData; may stay null if the read throws.
     */
    private ArrayList<ChapterInfoBean> chapterList;
    private TextView tv_title;
    private TabLayout mTablayout;
    /**
     * Request code for the exam type list, checked in onSucceed.
     */
    private final int ACTION_GET_LIST = 222;
    /**
     * Chapter picker shown as a drop-down under the app bar; built once in initDialog.
     */
    private DipDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.error(getClass(), "=====================onCreate=====================");
        setContentView(R.layout.custom_drawerlayout);
        // The check is asynchronous, so its result may arrive after the views below are built.
        checkUpdate(false);
        regReceiver();
        // initUI sets isKeyong before it calls initFragment, so the home fragment is chosen from
        // the login data as it is at this moment.
        initUI();
        initListener();
    }

    /**
     * flgs is false for the automatic startup check and true when the APP_UPDATE message asks for
     * a check.
     */
    private void checkUpdate(boolean flgs) {
        UpdateManager.getInstance().checkUpdate(this, new AppVestionListener() {
            @Override
            public void onVestionResult(AppVestionResult app) {
                // When flgs is true (a user-triggered check through APP_UPDATE), the user is told
                // that no update exists. The automatic check at startup stays silent. A question
                // bank update check runs independently of the app update result.
                if (app.isAppUpdata()) {
                    // Offers the download of the new app build from app.appUrl.
                    DownManager downManager = new DownManager(FrameworkActivity.this, app.appUrl);
                    downManager.show();
                } else if (flgs)
                    ToastUtil.show(getApplication(), "已是最新版");

                if (app.isQuestionUpdata())
                    checkQuestionVestion();
            }
        });
    }

    /**
     * Registers this activity for five message types; the matching messages reach ObServerResult.
     */
    private void regReceiver() {
        MyApplication application = MyApplication.getInstance();
        application.setMessageListener(MessageType.USER_LOGIN_OVER, this);
        application.setMessageListener(MessageType.APP_UPDATE, this);
        application.setMessageListener(MessageType.UPDATE_DOWN, this);
        application.setMessageListener(MessageType.DOWNLOAD, this);
        application.setMessageListener(MessageType.CHECK_QUESTION, this);
    }

    private void initUI() {
        // Anchor view for the chapter drop-down opened from layout_center1.
        dropView = findViewById(R.id.id_appbarlayout);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerlayout);
        my_drawer = (RelativeLayout) mDrawerLayout.findViewById(R.id.my_drawer);
        mListView = (ListView) mDrawerLayout.findViewById(R.id.lv_drawer);
        tv_title = (TextView) findViewById(R.id.tv_center);
        // The header row shows the user name and sits above the exam type rows, so it shifts their
        // list positions by one.
        View view = ViewUtil.inflatetView(this, R.layout.header_nav);
        TextView nick_name = (TextView) view.findViewById(R.id.name);
        TextView tv_setting = (TextView) mDrawerLayout.findViewById(R.id.tv_setting);
        tv_setting.setOnClickListener(this);
        nick_name.setText(UserInfoManager.getInstance().getUserData().userName);
        mListView.addHeaderView(view);
        // The list shows only the header until filterData sets the real adapter.
        mListView.setAdapter(null);

        // Tints the status and navigation bars with the app bar color.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.color_bg_bar));
        // Any other isUse value leaves isKeyong false, and the home slot then gets a NotFragment.
        if (UserInfoManager.getInstance().getUserData().isUse == 1)
            isKeyong = true;
        initFragment();
        initDialog();
    }

    private void initListener() {
        findViewById(R.id.layout_center1).setOnClickListener(this);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.account_layout).setOnClickListener(this);
    }


    /**
     * Set in initUI before initFragment reads it; true picks NewHomeFragment.
     */
    public boolean isKeyong;

    /**
     * The first call has mCurFragment null, so switchFragment simply adds the home fragment to
     * id_content.
     */
    public void initFragment() {
        if (mHomeFsragment == null) {
            mHomeFsragment = isKeyong ? new NewHomeFragment() : new NotFragment();
        }
        replaceFragment(mHomeFsragment);
    }

    /**
     * 替换相应内容模块的fragment
     *
     * @param fragment
     */
    private void replaceFragment(BaseFragment fragment) {
        switchFragment(mCurFragment, fragment);
    }

    /**
     * Shows the chapter name as the title and closes the drawer if it is open.
     */
    public void setQvTitle(ChapterInfoBean qv) {
        tv_title.setText(qv.sName);
        if (mDrawerLayout.isDrawerOpen(my_drawer))
            mDrawerLayout.closeDrawers();
    }

    private ConnectionController controller;

    /**
     * Created on first use and reused by both the type list request and the question update
     * request.
     */
    public ConnectionController getConnection() {
        if (controller == null)
            controller = new ConnectionController(this, this, this);
        return controller;
    }

    /**
     * Reads the chapters on a worker thread; onPostExecute runs afterwards on the UI thread. The
     * type list request is sent only after chapterList is set, so setDefaultQuestion can match
     * against it when the response arrives.
     */
    public void getData() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // An exception is only printed, leaving chapterList null or unchanged; later
                    // code checks it with Utils.isNull.
                    chapterList = new ChapterInfoDAO().getAllChapterInfo("13");
                    MyApplication.getInstance().chapterList = chapterList;
                    // mChapter becomes the first chapter and is what setDefaultQuestion hands to
                    // ChapterManager.
                    if (!Utils.isNull(chapterList) && chapterList.size() > 0)
                        mChapter = chapterList.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                String appKey = UserInfoManager.getInstance().getUserData().appKey;
                String userId = UserInfoManager.getInstance().getUserData().userID;
                BaseRequest baseRequest = new AppService().getTypeList(appKey, userId);
                getConnection().doGet(ACTION_GET_LIST, baseRequest);
            }
        }.execute();

    }

    private View dropView;

    /**
     * Does nothing when the picker already exists, so its listener and first data load happen
     * once.
     */
    private void initDialog() {
        if (dialog == null) {
            dialog = new DipDialog(this, new DipDialog.DialogOnItemSelectedListener() {
                @Override
                public void onSelected(ChapterInfoBean qv) {
                    // Makes the picked chapter the current one, shows its name, then hides the
                    // picker.
                    ChapterManager.getInstance().setChapter(qv);
                    setQvTitle(qv);
                    dialog.dismiss();
                }
            });
            // Loads chapters for the same exam id "13" that getData reads.
            dialog.initData("13");
        }
    }

    /**
     * Clears the title until a chapter of the new exam type is picked, then reloads the picker for
     * exam oid.
     */
    public void refreshDialog(String oid) {
        tv_title.setText("");
        dialog.initData(oid);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //设置
            case R.id.tv_setting:
            // tv_setting falls through to this case, so both views open the settings screen.
            case R.id.account_layout:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            //切换
            case R.id.iv_left:
                // The left icon toggles the drawer open or closed.
                if (mDrawerLayout.isDrawerOpen(my_drawer))
                    mDrawerLayout.closeDrawers();
                else
                    mDrawerLayout.openDrawer(my_drawer);
                break;
            //显示选择
            case R.id.layout_center1:
                // Shows the chapter picker anchored under the app bar.
                if (dialog != null)
                    dialog.showAsDropDown(dropView);
                break;
        }
    }

    /**
     * Three cases when to is not already current. With no from, to is added if it was not added
     * before. With from and a new to, from is hidden and to is added. With from and an added to,
     * from is hidden and to is shown. commitAllowingStateLoss lets the commit go through even
     * after the state has been saved.
     */
    private void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (mCurFragment != to) {
            mCurFragment = to;
            if (from == null) {
                if (!to.isAdded()) {
                    // 先判断是否被add过
                    transaction.add(R.id.id_content, to).commitAllowingStateLoss(); // add到Activity中
                }
            } else {
                if (!to.isAdded()) { // 先判断是否被add过
                    // from's onPause is called directly, since hiding a fragment does not pause
                    // it.
                    from.onPause();

                    transaction.hide(from).add(R.id.id_content, to).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
                } else {
                    transaction.hide(from).show(to).commitAllowingStateLoss();
                    // Showing a hidden fragment does not restart it, so onStart is called by hand.
                    mCurFragment.onStart();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps retrying the load on each resume until a type list has built the adapter.
        if (adapter == null)
            getData();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it.
        if (mDrawerLayout.isDrawerOpen(my_drawer))
            mDrawerLayout.closeDrawers();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && !mDrawerLayout.isDrawerOpen(my_drawer)) {
            // Pressing back twice within 2000 ms exits. The first press only shows a hint and
            // records the time. Because mLastPressBackTime starts at 0, the first press ever
            // always shows the hint. With the drawer open the key goes on to onBackPressed, which
            // closes the drawer.
            if ((System.currentTimeMillis() - mLastPressBackTime) > 2000) {
                ToastUtil.show(this, R.string.lable_exit);
                mLastPressBackTime = System.currentTimeMillis();
            } else {
                finish();
                // The confirmed exit stops every Polyv download and calls destoryAll(true).
                PolyvDownloaderManager.stopAll();
                MyApplication.getInstance().destoryAll(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the local subject version and app key with request code ACTION_UPDATE.
     */
    private void checkQuestionVestion() {
        String subVesition = new VersitionDAO().getSubjectVesition();
        BaseRequest baseRequest = new AppService().checkQuestionUpdate(subVesition, UserInfoManager.getInstance().getUserData().appKey);
        getConnection().doGet(ACTION_UPDATE, baseRequest, false);
    }

    @Override
    public void onSucceed(int what, BaseResp result) {
        // ACTION_GET_LIST is the exam type list response. A USER_LOGIN_OVER broadcast, which has
        // the same value, goes to ObServerResult, not here.
        if (what == ACTION_GET_LIST) {
            HomeQuestionResult response = BaseService.parseJsonData(result, HomeQuestionResult.class);
            // A null or empty list is ignored, which keeps the previous list and adapter.
            if (!Utils.isNull(response) && !Utils.isNull(response.ExmTypelist) && response.ExmTypelist.size() > 0) {
                exmTypelist = response.ExmTypelist;
                filterData();
            }
        }
    }

    @Override
    public void onFailed(int what, String errorMsg) {
        // Shows the error text for a failure of any request.
        ToastUtil.show(this, errorMsg);
    }

    /**
     * The first list creates the adapter, hooks up row clicks and picks a default type; a later
     * list only refreshes the rows.
     */
    private void filterData() {
        if (adapter == null) {
            adapter = new TypeQuestionAdapter(this);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A header row has id -1 and is ignored. Other rows have ids equal to their
                    // adapter position, which removes the header offset: the first type sits at
                    // list position 1 but has id 0.
                    if (id != -1) {
                        int realPosition = (int) id;
                        onItem(realPosition);
                    }
                }
            });
            // Runs only once, when the adapter is first created.
            setDefaultQuestion();
        } else
            adapter.notifyDataSetChanged();
    }


    /**
     * First pass: the first local chapter whose examID matches an enabled type ("1") marks that
     * row as selected, stores its name under "type" and sets mChapter as the current chapter.
     * Otherwise the fallback finds the enabled type whose name was stored before and hands it to
     * checkQuesion. If neither matches, selected stays -1.
     */
    private void setDefaultQuestion() {
        if (!Utils.isNull(chapterList)) {
            for (ChapterInfoBean qv : chapterList) {
                for (int i = 0; i < exmTypelist.size(); i++) {
                    HomeQuestionResult.TypeBean bean = exmTypelist.get(i);
                    if (qv.examID.equals(bean.Oid) && bean.DBIsUse.equals("1")) {
                        selected = i;
                        SharedPreferencesUtil.putString(this, "type", bean.Name);
                        adapter.notifyDataSetChanged();
                        ChapterManager.getInstance().setChapter(mChapter);
                        return;
                    }
                }
            }
        }
        // Fallback used when no local chapter matches an enabled type.
        String name = SharedPreferencesUtil.getString(this, "type", "");
        if (!Utils.isNull(name)) {
            for (int i = 0; i < exmTypelist.size(); i++) {
                HomeQuestionResult.TypeBean bean = exmTypelist.get(i);
                if (bean.DBIsUse.equals("1") && name.equals(bean.Name)) {
                    checkQuesion(bean, i);
                    return;
                }
            }
        }
    }

    @Override
    public void onShowDataView() {

    }

    /**
     * While the home fragment reports isShow, a tap only shows its dialog and changes nothing.
     * Otherwise only enabled types ("1") act: one with a local chapter switches to the default
     * database path, and any other goes through checkQuesion to find a downloaded file.
     */
    public void onItem(int position) {
        if (mHomeFsragment instanceof NewHomeFragment && ((NewHomeFragment) mHomeFsragment).isShow()) {
            ((NewHomeFragment) mHomeFsragment).showDialog();
        } else {
            HomeQuestionResult.TypeBean bean = exmTypelist.get(position);
            if (bean.DBIsUse.equals("1")) {
                if (!Utils.isNull(chapterList)) {
                    for (ChapterInfoBean qv : chapterList) {
                        if (qv.examID.equals(bean.Oid)) {
                            selected = position;
                            adapter.notifyDataSetChanged();
                            // Types that have local chapters use the default database, not a
                            // downloaded file.
                            checkOutQuestion(DBManager.getInstance().getDefaultPath());
                            SharedPreferencesUtil.putString(this, "type", bean.Name);
                            refreshDialog(bean.Oid);
                            if (mDrawerLayout.isDrawerOpen(my_drawer))
                                mDrawerLayout.closeDrawers();
                            return;
                        }
                    }
                }
                // Reached when no local chapter belongs to this type or when chapterList is null.
                checkQuesion(bean, position);
            }
        }
    }

    /**
     * Inner class, so it reads the activity's exmTypelist and selected directly.
     */
    public class TypeQuestionAdapter extends SimpleBaseAdapter<HomeQuestionResult.TypeBean> {

        public TypeQuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return exmTypelist.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, which the row click handler uses as the index into
            // exmTypelist.
            return position;
        }

        @Override
        public int getItemResource() {
            return R.layout.type_quesion_item;
        }

        @Override
        public View getItemView(final int position, View convertView, ViewHolder holder) {
            HomeQuestionResult.TypeBean bean = exmTypelist.get(position);
            ImageView iv = (ImageView) holder.getView(R.id.iv_image);
            TextView tv_title = (TextView) holder.getView(R.id.tv_title);
            TextView tv_sub_name = (TextView) holder.getView(R.id.tv_sub_name);
            tv_title.setText(bean.Name);
            tv_sub_name.setText(bean.DBEndTime);
            // Sets the sub-text for disabled ("0") and expired ("2") types; the selection check
            // below then sets both text colors for every row.
            switch (bean.DBIsUse) {
                //启用
                case "1":
                    tv_title.setTextColor(mContext.getResources().getColor(R.color.c_blue));
                    tv_sub_name.setTextColor(mContext.getResources().getColor(R.color.c_blue));
                    break;
                //未启用
                case "0":
                    tv_sub_name.setText("题库未启用");
                    tv_title.setTextColor(mContext.getResources().getColor(R.color.black));
                    tv_sub_name.setTextColor(mContext.getResources().getColor(R.color.c_acacac));
                    break;
                //过期
                case "2":
                    tv_sub_name.setText("题库已过期");
                    tv_title.setTextColor(mContext.getResources().getColor(R.color.black));
                    tv_sub_name.setTextColor(mContext.getResources().getColor(R.color.c_acacac));
                    break;
            }
            // Only the selected row is blue and shows the check image.
            if (selected == position) {
                tv_title.setTextColor(mContext.getResources().getColor(R.color.c_blue));
                tv_sub_name.setTextColor(mContext.getResources().getColor(R.color.c_blue));
                iv.setVisibility(View.VISIBLE);
            } else {
                tv_title.setTextColor(mContext.getResources().getColor(R.color.black));
                tv_sub_name.setTextColor(mContext.getResources().getColor(R.color.c_acacac));
                iv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Index into exmTypelist of the chosen type; -1 means none.
     */
    public int selected = -1;
    /**
     * Request code of the question update check.
     */
    private final int ACTION_UPDATE = 999;
    private ArrayList<HomeQuestionResult.TypeBean> exmTypelist;
    private AlertDialog wifidialog;
    private AlertDialog questionDialog;
    private ChapterInfoBean mChapter;

    /**
     * Looks for the downloaded file in the cache folder. Its name is the type Oid, an underscore,
     * then the last segment of the URL, so Oid "5" with a URL ending "/q.db" gives "5_q.db". An
     * empty URL does nothing.
     */
    public void checkQuesion(HomeQuestionResult.TypeBean bean, int position) {
        String fileUrl = bean.DBDownloadURL;
        if (!Utils.isNull(fileUrl)) {
            String fileName = bean.Oid + "_" + fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
            File file = new File(MyApplication.getInstance().getFileCachePath() + "/" + fileName);
            long nitiveSize = FileUtils.getFileSize(file);
            MyLog.error(getClass(), "FileName:" + fileName + "  NitiveSize:" + nitiveSize);
            MyLog.error(getClass(), "NewSize:" + bean.Name + " " + bean.DBSize);
            int size = 0;
            try {
                // If DBSize is not a number, size stays 0 and any existing file counts as
                // complete.
                size = Integer.parseInt(bean.DBSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A file at least as large as DBSize is used as is: the row is selected, the name
            // stored, the database switched and the picker reloaded.
            if (file.exists() && file.isFile() && nitiveSize >= size) {
                selected = position;
                MyLog.error(getClass(), "文件已存在:" + file.getPath());
                adapter.notifyDataSetChanged();
                SharedPreferencesUtil.putString(this, "type", bean.Name);
                checkOutQuestion(file.getPath());
                refreshDialog(bean.Oid);
                if (mDrawerLayout.isDrawerOpen(my_drawer))
                    mDrawerLayout.closeDrawers();
            } else {
                // A missing or short file leads to the download offer.
                showQuestionDialog(bean);
            }
        }
    }

    /**
     * 切换到指定题库数据库
     *
     * @param filePath
     */
    public void checkOutQuestion(String filePath) {
        // Points DBManager at the database file at filePath.
        DBManager.getInstance().resetOpenDataBase(filePath);
    }

    /**
     * Warns before downloading over mobile data; "是" passes bean to the home fragment's download,
     * and "否" cancels. Being non-cancelable, only the buttons close it.
     */
    public void wifiDialog(final HomeQuestionResult.TypeBean bean) {
        View v = View.inflate(this, R.layout.ext_layout, null);
        String str = "您正在使用手机流量，确定要继续下载吗？";
        ((TextView) v.findViewById(R.id.dlg_title)).setText(str);
        wifidialog = new CustomDialogUtil().showDialog(this, v, "是", "否", new View.OnClickListener() {//确定
            @Override
            public void onClick(View v) {
                wifidialog.dismiss();
                mHomeFsragment.setDownloadData(bean);
            }
        }, new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                wifidialog.cancel();
            }
        });
        wifidialog.setCancelable(false);
        wifidialog.show();
    }

    private HomeQuestionResult.TypeBean questionBean;

    /**
     * With no connection, Utils.setNetworkMethod is called and no dialog is shown.
     */
    public void showQuestionDialog(final HomeQuestionResult.TypeBean bean) {
        if (!NetworkManager.getInstance(this).isConnected())
            Utils.setNetworkMethod(this);
        else {
            // The dialog is built once and downloads the type of the latest call.
            questionBean = bean;
            if (questionDialog == null) {
                View v = View.inflate(this, R.layout.ext_layout, null);
                String str = "本地暂无试卷等数据，\n如有学习需要，请先下载。";
                ((TextView) v.findViewById(R.id.dlg_title)).setText(str);
                questionDialog = new CustomDialogUtil().showDialog(this, v, "下载", "暂不下载", new View.OnClickListener() {//确定
                    @Override
                    public void onClick(View v) {
                        questionDialog.dismiss();
                        // Off Wi-Fi the download waits for the mobile data confirmation.
                        if (!Utils.isWifi(getApplicationContext()))
                            wifiDialog(questionBean);
                        else
                            mHomeFsragment.setDownloadData(questionBean);
                    }
                }, new View.OnClickListener() {//取消
                    @Override
                    public void onClick(View v) {
                        questionDialog.cancel();
                    }
                });
                questionDialog.setCancelable(false);
            }
            questionDialog.show();
        }
    }

    @Override
    public void ObServerResult(int messageType, Object obj) {
        switch (messageType) {
            // USER_LOGIN_OVER clears the stored user info and finishes this activity.
            case MessageType.USER_LOGIN_OVER:
                SharedPreferencesUtil.saveObject(SharedPreferencesUtil.getSharedRrefrences(), AppConfig.KUSER_INFO, "");
                finish();
                break;
            case MessageType.APP_UPDATE:
                // A requested check, so the user is told when the app is already the latest.
                checkUpdate(true);
                break;
            case MessageType.CHECK_QUESTION:
                // Runs onItem with the intent's "position" extra, which defaults to 0.
                onItem(((Intent) obj).getIntExtra("position", 0));
                break;
            case MessageType.DOWNLOAD:
                ((NewHomeFragment) mHomeFsragment).closeDialog();
                dismissQuestionDialog();
                break;
        }
    }

    /**
     * Safe to call before the offer has ever been built.
     */
    public void dismissQuestionDialog() {
        if (questionDialog != null)
            questionDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chapterList = null;
        MyLog.error(getClass(), getLocalClassName() + " onDestroy...");
        // Passes false here, while the double back exit passes true.
        MyApplication.getInstance().destoryAll(false);
        PolyvDownloaderManager.stopAll();
    }
}
