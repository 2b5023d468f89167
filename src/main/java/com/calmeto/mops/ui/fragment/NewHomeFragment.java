/*
 * Presents the home menu as a set of tiles, each opening an activity. In initUI the user's isUse
 * flag is read once, and only a value of 1 lets the task, question and assessment tiles open
 * anything. The practice, exam, error and favourites tiles always open. The fragment also owns a
 * download dialog. setDownloadData creates it on first use and reuses it after that, while
 * closeDialog clears its flag and drops it, so the next call builds a new one.
 */
package com.calmeto.mops.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.calmeto.mops.R;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.response.HomeQuestionResult;
import com.calmeto.mops.ui.activitys.KaoActivity;
import com.calmeto.mops.ui.activitys.QuestionErrorActivity;
import com.calmeto.mops.ui.activitys.ZhangActivity;
import com.calmeto.mops.ui.activitys.ZhuangActivity;
import com.calmeto.mops.ui.activitys.account.MyTaskActivity;
import com.calmeto.mops.ui.activitys.account.NLActivity;
import com.calmeto.mops.ui.activitys.account.QuestionsActivity;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.utils.FileDownloadDialog;
import com.calmeto.mops.utils.MyLog;

public class NewHomeFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Set to true only in initUI when isUse is 1. It is never set back to false here.
	 */
	private boolean isKeyong;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_new;
    }

    @Override
    public void initUI() {
    	
    // getUserData must return a user here, because its isUse field is read directly.
    if(UserInfoManager.getInstance().getUserData().isUse==1){
    	isKeyong=true;
    	}
    	MyLog.error(getClass(), "isKeyong:"+isKeyong);

        // 错题
        findViewById(R.id.layout_error).setOnClickListener(this);
        // 收藏
        findViewById(R.id.layout_wdsc).setOnClickListener(this);
        // 我的任务
        findViewById(R.id.layout_wdrw).setOnClickListener(this);
        // 我的提问
        findViewById(R.id.layout_wdtw).setOnClickListener(this);
        // 能力评估
        findViewById(R.id.layout_nlpg).setOnClickListener(this);
        // 背法条
        findViewById(R.id.layout_zhang).setOnClickListener(this);
        // 背真题
        findViewById(R.id.layout_zhuang).setOnClickListener(this);
        // 摸底考试
        findViewById(R.id.layout_kao).setOnClickListener(this);

    }

    @Override
    public void onLoadData(Object obj) {

    }
    FileDownloadDialog downloadDialog;
    @Override
    public void setDownloadData(HomeQuestionResult.TypeBean bean) {
        // The dialog is created once, as non-cancelable, and then refilled with new data on each
        // call.
        if (downloadDialog == null) {
            downloadDialog = new FileDownloadDialog(mContext);
            downloadDialog.setCancelable(false);
        }
        downloadDialog.setDownloadData(bean);
        downloadDialog.show();

    }
    /**
     * Shows the existing dialog again without new data. It does nothing if no dialog exists.
     */
    public void showDialog() {
        if (downloadDialog != null) {
            downloadDialog.show();
        }
    }

    /**
     * Reports the dialog's isStart flag rather than whether it is on screen, and gives false when
     * there is no dialog.
     */
    public boolean isShow() {
        if (downloadDialog == null) {
            return false;
        } else {
            if (downloadDialog.isStart) {
                return true;
            } else {
                return false;
            }

        }
    }

    public void closeDialog() {
        if (downloadDialog != null) {
            // The flag is cleared first, so isShow returns false even before the dialog is
            // dropped.
            downloadDialog.isStart = false;
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_wdrw:
        	// When the bank is not usable these tiles do nothing, with no message.
        	if(isKeyong){
            startActivity(MyTaskActivity.class);
        	}
            break;
        case R.id.layout_wdtw:
        	if(isKeyong){
            startActivity(QuestionsActivity.class);
        	}
            break;
        case R.id.layout_nlpg:
        	if(isKeyong){
            startActivity(NLActivity.class);
        	}
            break;
        case R.id.layout_zhang:            
            startActivity(ZhangActivity.class);
            break;
        case R.id.layout_zhuang:
            startActivity(ZhuangActivity.class);
            break;
        case R.id.layout_kao:
            startActivity(KaoActivity.class);
            break;
        case R.id.layout_error:
            // The error and favourites tiles both open QuestionErrorActivity. The "bool" extra,
            // true here and false below, tells the two apart.
            Intent intent = new Intent(mContext, QuestionErrorActivity.class);
            intent.putExtra("bool",true);
            startActivity(intent);
            break;
        case R.id.layout_wdsc:
          Intent mIntent = new Intent(mContext, QuestionErrorActivity.class);
             mIntent.putExtra("bool",false);
             startActivity(mIntent);
            break;
        default:
            break;
        }

    }

    /**
     * This fragment sends no requests, so both result callbacks are empty.
     */
    @Override
    public void onSucceed(int what, BaseResp result) {

    }

    @Override
    public void onFailed(int what, String msg) {

    }

}
