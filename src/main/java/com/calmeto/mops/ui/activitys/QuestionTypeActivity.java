/*
 * Shows the exam question banks sent by the server, highlights one, and points the local question
 * database at the chosen bank. onCreate listens for download messages and requests the list;
 * onSucceed stores it in exmTypelist, and filterData builds the adapter once and picks a default
 * row from the saved "type" preference or the application's chapters. A tap goes to onItem, which
 * switches to the default database path for an enabled bank that already has a chapter, or else
 * lets checkQuesion open the cached file or offer a download. The selected field is shared by
 * these paths and drives the adapter's highlight.
 */
package com.calmeto.mops.ui.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.utils.FileUtils;
import com.calmeto.mops.R;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.ObServerListener;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.db.DBManager;
import com.calmeto.mops.manager.db.bean.ChapterInfoBean;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.request.BaseRequest;
import com.calmeto.mops.manager.response.HomeQuestionResult;
import com.calmeto.mops.manager.service.AppService;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.ui.adapter.base.SimpleBaseAdapter;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.FileDownloadDialog;
import com.calmeto.mops.utils.MyLog;
import com.calmeto.mops.utils.NetworkManager;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the exam question banks from the server and switches the local question database when one
 * is picked. Message DOWNLOAD_NEW from MyApplication reports a finished download.
 */
public class QuestionTypeActivity extends BaseActivity implements ObServerListener {

    private ListView mListView; //listview控件
    /**
     * Request code given to doGet and matched in onSucceed to recognise the bank-list reply.
     */
    private final int ACTION_GET_LIST = 222; //接口参数
    private TypeQuestionAdapter adapter; //适配器
    private ArrayList<HomeQuestionResult.TypeBean> exmTypelist; //题库列表
    FileDownloadDialog downloadDialog;//下载框
    private AlertDialog questionDialog;
    private AlertDialog wifidialog;
    /**
     * Position in exmTypelist of the highlighted row; -1 matches no row, so every row is drawn
     * unselected.
     */
    public int selected = -1; //选中的哪项


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listview);
        // Chapters held by the application; a chapter's examID is matched against a bank's Oid to
        // decide whether that bank already has a chapter.
        chapterList = MyApplication.getInstance().chapterList;
        // Registered before the request goes out so a DOWNLOAD_NEW download result is not missed.
        // It is removed again in onDestroy.
        regReceiver(); //注册广播
        initUI();
        getData(); //接口请求
    }


    private void regReceiver() {
        MyApplication mApp = MyApplication.getInstance();
        // A DOWNLOAD_NEW message carries an Intent whose "filePath" extra is the downloaded
        // database file.
        mApp.setMessageListener(MessageType.DOWNLOAD_NEW, this);
    }

    private ArrayList<ChapterInfoBean> chapterList;

    public void getData() {
        // Uses the logged-in user's appKey and userID; the reply arrives in onSucceed under
        // ACTION_GET_LIST.
        String appKey = UserInfoManager.getInstance().getUserData().appKey;
        String userId = UserInfoManager.getInstance().getUserData().userID;
        BaseRequest request = new AppService().getTypeList(appKey, userId);
        getConnection().doGet(ACTION_GET_LIST, request); //接口请求
    }

    private void initUI() {
        getToolBar().setTitle("当前备考");
        mListView = (ListView) findViewById(R.id.mListView);
    }


    @Override
    public void onSucceed(int what, BaseResp result) {
        if (what == ACTION_GET_LIST) {
            HomeQuestionResult response = BaseService.parseJsonData(result, HomeQuestionResult.class);
            // A null response or an empty list leaves the screen unchanged: on the first reply no
            // adapter is created and the list stays blank.
            if (!Utils.isNull(response) && !Utils.isNull(response.ExmTypelist) && response.ExmTypelist.size() > 0) {
                exmTypelist = response.ExmTypelist;
                filterData();
            }
        }
    }

    private void filterData() {
        // The first usable reply creates the adapter, wires row taps and picks the default row;
        // later replies only redraw, so the default is chosen once. The adapter reads exmTypelist
        // directly, so the assignment in onSucceed is what it shows.
        if(adapter==null){
            adapter = new TypeQuestionAdapter(this);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItem(position);
                }
            });
            setDefaultQuestion();
        }else{
            adapter.notifyDataSetChanged();
        }
    }


    //设置默认显示题目
    private void setDefaultQuestion() {
        //首先去用户选择过的题库
        String mType = SharedPreferencesUtil.getString(this,"type","");
        // A saved name wins: the first enabled bank (DBIsUse "1") with that Name is selected and
        // the first chapter whose examID equals its Oid becomes current. If no enabled bank has
        // that name nothing is selected, and the chapter fallback below is not tried.
        if(!Utils.isNull(mType)){
            for(int i=0;i<exmTypelist.size();i++){
                HomeQuestionResult.TypeBean bean = exmTypelist.get(i);
                if(bean.DBIsUse.equals("1") && mType.equals(bean.Name)){
                    selected = i;
                    MyLog.error(getClass(), "setDefaultQuestion bean.Name："+bean.Name);
                    adapter.notifyDataSetChanged();
                    for(ChapterInfoBean mChapterfo:chapterList){
                        if(mChapterfo.examID.equals(bean.Oid)){
                            ChapterManager.getInstance().setChapter(mChapterfo);
                            break;
                        }
                    }
                    return;
                }
            }
        }else{
            // Without a saved name, chapters are walked in order and the first whose examID equals
            // the Oid of an enabled bank picks the row; the labelled break leaves both loops.
            // Example: chapters [A, B] and banks [B enabled, A disabled] skip A and select row 0
            // for B.
            if(!Utils.isNull(chapterList)){
                loop:
                for(ChapterInfoBean mChapterfo:chapterList) {
                    for (int i = 0; i < exmTypelist.size(); i++) {
                        HomeQuestionResult.TypeBean bean = exmTypelist.get(i);
                        if (mChapterfo.examID.equals(bean.Oid) && bean.DBIsUse.equals("1")) {
                            selected = i;
                            MyLog.error(getClass(), "setDefaultQuestion bean.Name："+bean.Name);
                            adapter.notifyDataSetChanged();
                            ChapterManager.getInstance().setChapter(mChapterfo);
                            break loop;
                        }
                    }
                }
            }
        }
    }


    public void onItem(int position) {
        //如果当前正在下载就显示当前下载框，不接受任何数据接口
        if (isShow()) {
            showDialog();
        } else {
            HomeQuestionResult.TypeBean bean = exmTypelist.get(position);
            // Rows whose DBIsUse is not "1" ignore taps.
            if (bean.DBIsUse.equals("1")) {
                if(!Utils.isNull(chapterList)){
                    for(ChapterInfoBean mChapterfo:chapterList){
                        // A bank that already has a chapter uses the database at DBManager's
                        // default path, not a downloaded file; the saved name is what
                        // SettingActivity shows and what setDefaultQuestion restores next time.
                        if(mChapterfo.examID.equals(bean.Oid)){
                            selected = position;
                            adapter.notifyDataSetChanged();
                            checkOutQuestion(DBManager.getInstance().getDefaultPath());
                            SharedPreferencesUtil.putString(this,"type",bean.Name);
                            MyLog.error(getClass(), "selected："+bean.Name);
                            Intent mIntent = new Intent();
                            mIntent.putExtra("position", selected);
                            // CHECK_QUESTION tells listeners which row is now selected.
                            sendTaskReceiver(MessageType.CHECK_QUESTION, mIntent);
                            return;
                        }
                    }
                }
                // No chapter for this bank, or no chapter list: use the downloaded copy instead.
                checkQuesion(bean, position);
            }
        }
    }


    /**
     * 检查本地缓存（比较本地和服务器的数据大小，是否吻合）
     */
    public void checkQuesion(HomeQuestionResult.TypeBean bean, int position) {
        String fileUrl = bean.DBDownloadURL;
        // A bank without a download URL is ignored.
        if (!Utils.isNull(fileUrl)) {
            // Cache name is the Oid, an underscore and the last URL segment; e.g. Oid 12 with a
            // URL ending in /q.db gives 12_q.db in the file cache directory.
            String fileName = bean.Oid + "_" + fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
            File file = new File(MyApplication.getInstance().getFileCachePath() + "/" + fileName);
            long nitiveSize = FileUtils.getFileSize(file);
            MyLog.error(getClass(), "fileName:" + fileName + "  NitiveSize:" + nitiveSize);
            MyLog.error(getClass(), "newSize:" + bean.Name + " " + bean.DBSize);
            int size = 0;
            try {
                // If DBSize does not parse, size stays 0 and any existing file passes the size
                // check.
                size = Integer.parseInt(bean.DBSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //如果下载文件大于本地下载下来的大小就不合格，要重新下载
            if (!(file.exists() && file.isFile()) || nitiveSize < size) {
                showQuestionDialog(bean);
            } else {
                // The cached copy is complete: same steps as the chapter case in onItem, but with
                // the file's own path.
                selected = position;
                adapter.notifyDataSetChanged();
                SharedPreferencesUtil.putString(this,"type",bean.Name);
                checkOutQuestion(file.getPath());
                Intent mIntent = new Intent();
                mIntent.putExtra("position", selected);
                sendTaskReceiver(MessageType.CHECK_QUESTION, mIntent);
            }
        }
    }


    private HomeQuestionResult.TypeBean questionBean;

    //下载题库提示框
    public void showQuestionDialog(HomeQuestionResult.TypeBean bean) {
        // Offline, Utils.setNetworkMethod is called instead and no prompt appears.
        if (!NetworkManager.getInstance(this).isConnected()) {
            Utils.setNetworkMethod(this);
        } else {
            // Built on first use and reused on later calls; it downloads the bank of the latest
            // call.
            questionBean = bean;
            if (questionDialog == null) {
                View v = View.inflate(this, R.layout.ext_layout, null);
                String str = "本地暂无试卷等数据，\n如有学习需要，请先下载。";
                ((TextView) v.findViewById(R.id.dlg_title)).setText(str);
                questionDialog = new CustomDialogUtil().showDialog(this, v, "下载", "暂不下载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        questionDialog.dismiss();
                        // Off Wi-Fi a second confirmation is asked before the download starts.
                        if(!Utils.isWifi(getApplicationContext())){
                            wifiDialog(questionBean);
                        }else{
                            setDownloadData(questionBean);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        questionDialog.cancel();
                    }
                });
                // Only the two buttons can close the prompt.
                questionDialog.setCancelable(false);
            }
            questionDialog.show();
        }
    }


    //wifi提示框
    public void wifiDialog(final HomeQuestionResult.TypeBean bean) {
            // Built anew on every call, unlike questionDialog, and tied to the bank passed in.
            View v = View.inflate(this, R.layout.ext_layout, null);
            String str = "您正在使用手机流量，确定要继续下载吗？";
            ((TextView) v.findViewById(R.id.dlg_title)).setText(str);
            wifidialog = new CustomDialogUtil().showDialog(this, v, "是", "否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wifidialog.dismiss();
                    setDownloadData(bean);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wifidialog.cancel();
                }
            });
            wifidialog.setCancelable(false);
            wifidialog.show();
    }


    //下载弹框
    public void setDownloadData(HomeQuestionResult.TypeBean bean) {
        // One download dialog is kept until closeDialog drops it; each call hands it the bank and
        // shows it. isShow treats its isStart flag as a running download.
        if (downloadDialog == null) {
            downloadDialog = new FileDownloadDialog(mContext);
            downloadDialog.setCancelable(false);
        }
        downloadDialog.setDownloadData(bean);
        downloadDialog.show();
    }


    //显示下载框
    public void showDialog() {
        // Does nothing if no download dialog exists.
        if (downloadDialog != null) {
            downloadDialog.show();
        }
    }


    public boolean isShow() {
        return downloadDialog != null && downloadDialog.isStart;
    }


    public void closeDialog() {
        // Clearing isStart and dropping the reference makes isShow return false and lets the next
        // download build a fresh dialog. Runs when a download finishes and in onDestroy.
        if (downloadDialog != null) {
            downloadDialog.isStart = false;
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }


    //切换题库数据库
    public void checkOutQuestion(String filePath) {
        // Every bank switch in this screen goes through this call; DBManager reopens its database
        // at the given path.
        DBManager.getInstance().resetOpenDataBase(filePath);
    }


    @Override
    public void ObServerResult(int messageType, Object obj) {
        // Only DOWNLOAD_NEW is handled; other message types fall through.
        switch (messageType) {
            case MessageType.DOWNLOAD_NEW:
                // The DOWNLOAD_NEW payload is expected to be an Intent.
                Intent intent = (Intent) obj;
                String filePath = intent.getStringExtra("filePath");
                // The download dialog is closed before the database is switched to the new file.
                closeDialog();
                checkOutQuestion(filePath);
                break;
        }
    }


    @Override
    public void onFailed(int what, String errorMsg) {


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed and the listener removed so the application stops calling back into
        // this finished screen.
        closeDialog();
        MyApplication.getInstance().removeMessageListener(MessageType.DOWNLOAD_NEW);
    }


    //题库的适配器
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
            return position;
        }

        @Override
        public int getItemResource() {
            return R.layout.type_quesion_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            HomeQuestionResult.TypeBean bean = exmTypelist.get(position);
            ImageView iv = (ImageView) holder.getView(R.id.iv_image);
            TextView tv_title = (TextView) holder.getView(R.id.tv_title);
            TextView tv_sub_name = (TextView) holder.getView(R.id.tv_sub_name);
            tv_title.setText(bean.Name);
            tv_sub_name.setText(bean.DBEndTime);
            // Status "1" keeps DBEndTime as subtitle, "0" replaces it with a not-enabled notice
            // and "2" with an expired notice; other values keep DBEndTime.
            switch (bean.DBIsUse) {
                case "1":
                    tv_title.setTextColor(mContext.getResources().getColor(R.color.c_blue));
                    tv_sub_name.setTextColor(mContext.getResources().getColor(R.color.c_blue));
                    break;
                case "0":
                    tv_sub_name.setText("题库未启用");
                    tv_title.setTextColor(mContext.getResources().getColor(R.color.black));
                    tv_sub_name.setTextColor(mContext.getResources().getColor(R.color.c_acacac));
                    break;
                case "2":
                    tv_sub_name.setText("题库已过期");
                    tv_title.setTextColor(mContext.getResources().getColor(R.color.black));
                    tv_sub_name.setTextColor(mContext.getResources().getColor(R.color.c_acacac));
                    break;
            }
            // Runs after the status switch and sets both colours again, so the final colours
            // depend only on selection: the selected row is blue with iv_image visible, others
            // black and grey with it gone; the subtitle text from the switch still shows.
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

}
