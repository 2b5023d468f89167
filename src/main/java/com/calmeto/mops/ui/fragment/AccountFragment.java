/*
 * Account screen fragment: it shows the user name and question bank status from UserInfoManager,
 * sends taps on its rows to other activities, and logs out after a confirmation dialog. Most rows
 * open their activity only when the stored user's isUse equals 1, which initUI records in
 * isKeyong. Logout sends a GET with request code action_out. onSucceed and onFailed receive the
 * reply by that code, and a successful logout clears the saved user info and returns to
 * LoginActivity.
 */
package com.calmeto.mops.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.MessageType;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.response.LoginOutResutl;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.user.UserService;
import com.calmeto.mops.ui.activitys.AboutActivity;
import com.calmeto.mops.ui.activitys.LoginActivity;
import com.calmeto.mops.ui.activitys.account.ErrorFavoritesActivity;
import com.calmeto.mops.ui.activitys.account.MyTaskActivity;
import com.calmeto.mops.ui.activitys.account.NLActivity;
import com.calmeto.mops.ui.activitys.account.PatternActivity;
import com.calmeto.mops.ui.activitys.account.QuestionsActivity;
import com.calmeto.mops.ui.activitys.account.RuleActivity;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;

/**
 * @ClassName: AccountFragment
 * @Desc.......: 我的帐户Fragment
 */
public class AccountFragment extends BaseFragment implements OnClickListener {

    private TextView tv_gz, name, tv_time, tv_name, tv_login;

    /**
     * Set to true in initUI only when isUse is 1; otherwise it stays false, so the gated rows
     * ignore taps.
     */
    private boolean isKeyong;

    /**
     * Request codes passed to getConnection().doGet and matched against the what argument of
     * onSucceed and onFailed.
     */
    public final int action_login = 1;
    public final int action_out = 11;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_account;
    }

    @Override
    public void initUI() {
        if (UserInfoManager.getInstance().getUserData().isUse == 1) {
            isKeyong = true;
        }
        tv_gz = (TextView) findViewById(R.id.tv_gz);
        name = (TextView) findViewById(R.id.name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        findViewById(R.id.layout_ctysc).setOnClickListener(this);
        findViewById(R.id.layout_wdrw).setOnClickListener(this);
        findViewById(R.id.layout_wdtw).setOnClickListener(this);
        findViewById(R.id.layout_nlpg).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_safecenter).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.ll_out).setOnClickListener(this);
        findViewById(R.id.ll_pattern).setOnClickListener(this);
        name.setText(UserInfoManager.getInstance().getUserData().userName);
        // isUse 0 and 2 show fixed status text; any other value, including 1, shows the time from
        // UserInfoManager.
        if (UserInfoManager.getInstance().getUserData().isUse == 0) {
            tv_time.setText("题库未启用");
        } else if (UserInfoManager.getInstance().getUserData().isUse == 2) {
            tv_time.setText("题库已到期");
        } else {
            tv_time.setText(UserInfoManager.getInstance().getTime());
        }
    }

    @Override
    public void onLoadData(Object obj) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pattern:
                // Rows checked against isKeyong do nothing when it is false; the update, feedback
                // and logout rows are not gated.
                if (isKeyong) {
                    startActivity(PatternActivity.class);
                }
                break;
            case R.id.ll_safecenter:
                if (isKeyong) {
                    startActivity(RuleActivity.class);
                }
                break;
            case R.id.ll_update:
                // Update is triggered through the application with APP_UPDATE instead of a direct
                // call.
                MyApplication.getInstance().sendTaskReceiver(MessageType.APP_UPDATE);
                break;
            case R.id.ll_feedback:
                startActivity(AboutActivity.class);
                break;
            case R.id.ll_out:
                showOutDialog();
                break;
            case R.id.layout_ctysc:
                if (isKeyong) {
                    startActivity(ErrorFavoritesActivity.class);
                }
                break;
            case R.id.layout_wdrw:
                if (isKeyong) {
                    startActivity(MyTaskActivity.class);
                }
                break;
            case R.id.layout_wdtw:
                if (isKeyong) {
                    startActivity(QuestionsActivity.class);
                }
                break;
            case R.id.layout_nlpg:
                if (isKeyong) {
                    startActivity(NLActivity.class);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshed on every start rather than in initUI, so the text follows the application's
        // current value.
        tv_gz.setText(MyApplication.getInstance().getRemoveTitle());
    }

    /**
     * Created on first use in showOutDialog and reused for later logout prompts.
     */
    AlertDialog dialog;

    public void showOutDialog() {
        if (dialog == null) {
            View v = View.inflate(mContext, R.layout.ext_layout, null);
            String str = "您确定退出吗?";
            ((TextView) v.findViewById(R.id.dlg_title)).setText(str);
            dialog = new CustomDialogUtil().showDialog(mContext, v,
                    "是", "否", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses the dialog first, then starts the logout request.
                            dialog.dismiss();
                            loginOut();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
            // Non-cancelable, so the back key does not close it; only the two buttons do.
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    private void loginOut() {
        UserService userService = new UserService();
        // The reply comes back through onSucceed or onFailed with what equal to action_out.
        getConnection().doGet(action_out,
                userService.loginOut(UserInfoManager.getInstance().getUserData()));
    }

    @Override
    public void onSucceed(int what, BaseResp result) {
        if (action_login == what) {
            // action_login replies are shown as their raw JSON text.
            String res = result.jsonData.toString();
            ToastUtil.show(mContext, res);
        } else if (action_out == what) {
            LoginOutResutl resutl = BaseService.parseJsonData(result, LoginOutResutl.class);
            // The server message is shown whatever loginOutResult is; only a value of 1 ends the
            // session.
            ToastUtil.show(mContext, result.errMsg);
            if (resutl.loginOutResult == 1) {
                // Overwrites the stored user info with an empty string, then finishes the host
                // activity, opens LoginActivity with the home extra and asks the application to
                // destroy its other activities.
                SharedPreferencesUtil.saveObject(SharedPreferencesUtil.getSharedRrefrences(),
                        AppConfig.KUSER_INFO, "");
                mContext.finish();
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("home", "home");
                startActivity(intent);
                MyApplication.getInstance().destoryAll(false);
            }
        }
    }

    @Override
    public void onFailed(int what, String msg) {
        // Only logout failures are reported; failures for other codes are ignored.
        if (action_out == what) {
            ToastUtil.show(mContext, msg);
        }
    }

}
