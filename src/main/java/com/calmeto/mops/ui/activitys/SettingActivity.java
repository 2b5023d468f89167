/*
 * Settings menu whose rows open other screens, ask the application for an update check, or log
 * out. onResume shows the bank name saved under "type" by QuestionTypeActivity, so a choice made
 * there appears on return, and onStart refreshes tv_gz from the application. Logout runs
 * showOutDialog, then loginOut sends the request under action_out, and onSucceed clears the stored
 * user and opens login when the server reports success.
 */
package com.calmeto.mops.ui.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.calmeto.mops.ui.activitys.account.PatternActivity;
import com.calmeto.mops.ui.activitys.account.RuleActivity;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_quesiton_type;
    private TextView tv_gz;
    /**
     * Request code for logout, matched in onSucceed and onFailed.
     */
    public final int action_out = 11;
    AlertDialog dialog;
    TextView quesiton_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshed on every start, so a changed value shows when returning from another screen.
        tv_gz.setText(MyApplication.getInstance().getRemoveTitle());
    }

    private void initUI() {
        getToolBar().setTitle("设置");
        tv_gz = (TextView) findViewById(R.id.tv_gz);
        quesiton_type = (TextView) findViewById(R.id.tv_quesiton_type);
        findViewById(R.id.ll_dqbk).setOnClickListener(this);
        findViewById(R.id.ll_pattern).setOnClickListener(this);
        findViewById(R.id.ll_safecenter).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_out).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the "type" preference is unset, the default-bank label is shown instead.
        String name = "默认题库";
        String downName = SharedPreferencesUtil.getString(this, "type", "");
        if (!Utils.isNull(downName)) {
            name = downName;
        }
        quesiton_type.setText(name);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_dqbk:
                startActivity(QuestionTypeActivity.class);
                break;
            case R.id.ll_pattern:
                startActivity(PatternActivity.class);
                break;
            case R.id.ll_safecenter:
                startActivity(RuleActivity.class);
                break;
            case R.id.ll_update:
                // APP_UPDATE is sent to the application, which handles the update check.
                MyApplication.getInstance().sendTaskReceiver(MessageType.APP_UPDATE);
                break;
            case R.id.ll_feedback:
                startActivity(AboutActivity.class);
                break;
            case R.id.ll_out:
                showOutDialog();
                break;
        }
    }

    public void showOutDialog() {
        // The confirmation dialog is built on first use and reused; only its buttons close it.
        if (dialog == null) {
            View v = View.inflate(mContext, R.layout.ext_layout, null);
            String str = "您确定退出吗?";
            ((TextView) v.findViewById(R.id.dlg_title)).setText(str);
            dialog = new CustomDialogUtil().showDialog(mContext, v, "是", "否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    loginOut();

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    private void loginOut() {
        // The current user data object is passed whole to the logout request.
        getConnection().doGet(action_out, new UserService().loginOut(UserInfoManager.getInstance().getUserData()));
    }

    @Override
    public void onSucceed(int what, BaseResp result) {
        if (action_out == what) {
            LoginOutResutl resutl = BaseService.parseJsonData(result, LoginOutResutl.class);
            // The server message is shown whatever the outcome.
            ToastUtil.show(mContext, result.errMsg);
            // A loginOutResult of 1 means success. Stored user info is blanked, this screen is
            // finished, login is opened with the "home" extra, and USER_LOGIN_OVER is sent to the
            // application.
            if (resutl.loginOutResult == 1) {
                SharedPreferencesUtil.saveObject(SharedPreferencesUtil.getSharedRrefrences(), AppConfig.KUSER_INFO, "");
                ((Activity) mContext).finish();
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("home", "home");
                startActivity(intent);
                MyApplication.getInstance().sendTaskReceiver(MessageType.USER_LOGIN_OVER);
            }
        }
    }

    @Override
    public void onFailed(int what, String msg) {
        if (action_out == what) {
            // Only logout failures are reported; other request codes are ignored.
            ToastUtil.show(mContext, msg);
        }
    }
}
