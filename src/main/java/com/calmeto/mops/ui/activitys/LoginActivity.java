/*
 * Login screen that checks a login name, password and organization code, sends them as request
 * CONN_LOGIN, and routes the user by the parsed reply. Replies arrive in onSucceed or onFailed,
 * told apart by request code. gotoLogin saves the organization code and the user data, then does
 * one of three things: offers a force-login dialog, sends an incomplete profile to
 * UserInfoActivity, or opens FrameworkActivity. doLoginFouce reads the user data that gotoLogin
 * stored, so it works only after a login reply. A QR scan through CaptureActivity can fill in the
 * organization code.
 */
package com.calmeto.mops.ui.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.calmeto.mops.FrameworkActivity;
import com.calmeto.mops.R;
import com.calmeto.mops.common.AppConfig;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.model.user.UserData;
import com.calmeto.mops.manager.service.BaseService;
import com.calmeto.mops.manager.service.user.UserService;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.ViewUtil;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher {
    private EditText edt_name, edt_pwd, edt_card;
    private Button btn_login;
    public String organizationcode;
    public static final String REG_PHONE = "reg_phone";
    public static final String GO_HOME = "0";//去首页
    public static final String CHANGE_PWD = "1";//去修改密码
    public static final String PWD_EXP = "2";//修改密码页面，去首页
    public static final String ACT_POS = "3";//激活Pos页
    /**
     * Request codes passed to doGet; onSucceed and onFailed branch on them to tell a normal login
     * reply from a force-login reply.
     */
    private final int CONN_LOGIN = 1;
    private final int CONN_LOGIN_FORCE = 2;
    private TextView tv_org_name;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them.
     */
    public final int UPDATE_CAMERA = 11;
    public final int UPDATE_INFO = 12;

    /**
     * Built once by showDialog and kept, so later calls reshow the same dialog.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolBar();
        initViews();
    }

    private void initToolBar() {
        getBaseView().setBackgroundColor(getResources().getColor(R.color.c_blue));
        //先获取toolBar 再获取其ActionBar,然后进行相关设置
        getToolBar().hideActionBar();
    }


    private void initViews() {
        tv_org_name = (TextView) findViewById(R.id.tv_org_name);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_pwd = (EditText) findViewById(R.id.edt_pwd);
        edt_card = (EditText) findViewById(R.id.edt_card);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        findViewById(R.id.im_camera).setOnClickListener(this);
        edt_name.addTextChangedListener(this);
        edt_pwd.addTextChangedListener(this);
        // Fields are prefilled from SharedPreferences; gotoLogin writes ORG_CODE, so the last
        // organization code used comes back on the next visit.
        String userName = SharedPreferencesUtil.getString(this, AppConfig.USER_NAME);
        edt_name.setText(userName == null ? "" : userName);
        String org_name = SharedPreferencesUtil.getString(this, AppConfig.ORG_NAME);
        if (!Utils.isNull(org_name)) {
            tv_org_name.setText(org_name);
        }
        String org_code = SharedPreferencesUtil.getString(this, AppConfig.ORG_CODE);
        if (!Utils.isNull(org_code)) {
            edt_card.setText(org_code);
        }
    }


    @Override
    public void onSucceed(int what, BaseResp result) {
        if (what == CONN_LOGIN) {//登陆返回
            // Both reply kinds close the progress dialog before anything else.
            SimpleProgressDialog.dismiss();
            gotoLogin(result);
        } else if (what == CONN_LOGIN_FORCE) {//强制登陆返回
            SimpleProgressDialog.dismiss();
            JSONObject object;
            try {
                // A missing forceLoginResult key throws JSONException, which is only printed, so
                // no toast appears and the screen stays as it is.
                object = new JSONObject(result.jsonData);
                // Only "1" leads home; any other value shows the server message and leaves the
                // user on the login screen.
                if (object.getString("forceLoginResult").equals("1")) {
                    ToastUtil.show(LoginActivity.this, result.errMsg);
                    showHome();
                } else {
                    ToastUtil.show(LoginActivity.this, result.errMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void gotoLogin(BaseResp result) {
        UserData user = BaseService.parseJsonData(result, UserData.class);
        if (!Utils.isNull(user)) {
            // The code is read from the field again rather than from organizationcode, and it is
            // saved before loginResult is checked, so a refused login still stores it.
            SharedPreferencesUtil.putString(LoginActivity.this, AppConfig.ORG_CODE, edt_card.getText().toString());
            UserInfoManager.getInstance().addUserData(user);
            // With loginResult "0" the force-login dialog opens only when isOnline is "1"; any
            // other isOnline value just shows the server message.
            if (user.loginResult.equals("0")) {
                if (user.isOnline.equals("1")) {//是否在线,1为在线 0不在线
                    showDialog();
                } else {
                    ToastUtil.show(LoginActivity.this, result.errMsg);
                }
            } else {
                // IsPerfect "0" (profile incomplete) sends the user to UserInfoActivity first. Home
                // follows only when that screen returns RESULT_OK (see onActivityResult).
                if (user.IsPerfect.equals("0")) {
                    ToastUtil.show(LoginActivity.this, result.errMsg);
                    Intent intent = new Intent(LoginActivity.this,
                            UserInfoActivity.class);
                    startActivityForResult(intent, UPDATE_INFO);
                } else {
                    showHome();
                }
            }
        } else {
            ToastUtil.show(this, result.errMsg);
        }
    }


    private void showHome() {
        // finish removes the login screen, so back from home does not return here.
        startActivity(FrameworkActivity.class);
        finish();
    }

    /**
     * 是否强制登录对话框
     */
    public void showDialog() {
        // Both buttons dismiss and then call doLoginFouce, so choosing no still sends a request,
        // with false.
        if (dialog == null) {
            View v = View.inflate(this, R.layout.ext_layout, null);
            String message = "已在其它地方登录，是否继续?";
            TextView view_message = (TextView) v.findViewById(R.id.dlg_title);
            view_message.setText(message);
            CustomDialogUtil cd = new CustomDialogUtil();
            dialog = cd.showDialog(this, v, "是", "否", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    doLoginFouce(true);
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    doLoginFouce(false);
                }
            });
            // Not cancelable, so the user must pick yes or no.
            dialog.setCancelable(false);
        }
        dialog.show();
    }


    @Override
    public void onFailed(int what, String errorMsg) {
        // Both request codes show the error text the same way.
        if (what == CONN_LOGIN) {
            ToastUtil.show(this, errorMsg);
        } else if (what == CONN_LOGIN_FORCE) {
            ToastUtil.show(this, errorMsg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            doLogin();
        } else if (v.getId() == R.id.im_camera) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, UPDATE_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled scan or profile screen leaves the user here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_CAMERA:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        //显示扫描到的内容
                        String result = bundle.getString("result");
                        // Keeps the text after the first "="; for example "code=ABC123" becomes
                        // "ABC123", "a=b=c" becomes "b=c", and text with no "=" is used whole.
                        if (result.indexOf("=") > -1) {
                            result = result.substring(result.indexOf("=") + 1, result.length());
                        }
                        edt_card.setText(result);
                    }
                    break;
                case UPDATE_INFO:
                    // Reached once UserInfoActivity reports success after an incomplete profile.
                    showHome();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 是否强制登录
     *
     * @param isFouce 是否强制
     */
    private void doLoginFouce(boolean isFouce) {
        // appKey and userID come from the UserData that gotoLogin stored before showing the
        // dialog.
        String appkey = UserInfoManager.getInstance().getUserData().appKey;
        String userID = UserInfoManager.getInstance().getUserData().userID;
        getConnection().doGet(CONN_LOGIN_FORCE, new UserService().doLoginForce(appkey, userID, isFouce));
    }

    /**
     * 登录
     */
    private void doLogin() {
        // Checks run in order name, password, organization code; the first empty field gets a
        // toast and focus, and no request is sent.
        if (!Utils.hasText(edt_name)) {
            ToastUtil.show(this, "请输入登录名");
            edt_name.requestFocus();
            return;
        }
        if (!Utils.hasText(edt_pwd)) {
            ToastUtil.show(this, "请输入密码");
            edt_pwd.requestFocus();
            return;
        }
        if (!Utils.hasText(edt_card)) {
            ToastUtil.show(this, "请输入机构代码");
            edt_card.requestFocus();
            return;
        }
        String logName = edt_name.getText().toString();
        String logPwd = edt_pwd.getText().toString();
        // Stored in the public organizationcode field as well as passed to the request.
        organizationcode = edt_card.getText().toString();
        getConnection().doGet(CONN_LOGIN, new UserService().doLogin(logName, logPwd, organizationcode));
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only edt_name and edt_pwd have this watcher, so the login button's clickable state
        // follows those two fields and ignores the organization code.
        ViewUtil.setClickable(btn_login, edt_name, edt_pwd);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Handles only the first back press; repeats and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // When the launching intent has an "exit" extra that Utils.isNull rejects,
            // destoryAll(true) is called; otherwise only this screen closes.
            if (!Utils.isNull(getIntent().getStringExtra("exit"))) {
                MyApplication.getInstance().destoryAll(true);
            } else {
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        // True for the handled back press consumes the event, so the default back handling does
        // not also run.
        return ret;
    }


}
