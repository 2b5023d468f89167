/*
 * Form for completing the user's name, email and phone: the name is prefilled, the fields are
 * checked in order when the button is tapped, and the values are sent with the user's appKey and
 * userID. onSucceed reads "perResult" from the reply JSON; "1" shows the server message and closes
 * with RESULT_OK, the same result the toolbar back action gives.
 */
package com.calmeto.mops.ui.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calmeto.mops.R;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.service.user.UserService;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.SimpleProgressDialog;

import org.json.JSONObject;

/**
 * <p/>
 * 编辑用户信息
 * <p/>
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText edt_name; //名字
    private EditText edt_email;  //邮箱
    private EditText edt_moble;  //手机

    /**
     * Request code for the update call, matched in onSucceed.
     */
    private final int CONN_UPDATE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usernfo);
        initUI();
    }

    private void initUI() {
        getToolBar().setTitle("完善信息");
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_name.setText(UserInfoManager.getInstance().getUserData().trueName);
        // The email box is the view with id edt_pwd in this layout.
        edt_email = (EditText) findViewById(R.id.edt_pwd);
        edt_moble = (EditText) findViewById(R.id.edt_moble);



        findViewById(R.id.btn_login).setOnClickListener(this);

        // Back from the toolbar closes with RESULT_OK whether or not anything was saved.
        getToolBar().setLeftActionBarOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }


    private void goHome(){
        setResult(RESULT_OK);
        finish();
    }

    private void doUpdateUser() {

        // Checks stop at the first failure, focusing that box and showing a toast; the order is
        // name, name length over 20 by Utils.length, email, email format, phone, phone format.
        // Only when all pass is the request sent.
        if(!Utils.hasText(edt_name)) {
            edt_name.requestFocus();
            ToastUtil.show(this, "请输入姓名！");
        }else if(Utils.length(edt_name.getText().toString())>20) {
            edt_name.requestFocus();
            ToastUtil.show(this, "姓名必须为不超过20位的中文！");
        }else if(!Utils.hasText(edt_email)) {
            edt_email.requestFocus();
            ToastUtil.show(this, "请输入邮箱！");
        }else if(!Utils.isEmail(edt_email.getText().toString())) {
            edt_email.requestFocus();
            ToastUtil.show(this, "邮箱格式不正确！");
        }else if(!Utils.hasText(edt_moble)){
            edt_moble.requestFocus();
            ToastUtil.show(this, "请输入手机号!");
        }else if(!Utils.isMobile(edt_moble.getText().toString())){
            edt_moble.requestFocus();
            ToastUtil.show(this, "手机号码不正确！");
        }else {

            String phone = edt_moble.getText().toString();
            String name = edt_name.getText().toString();
            String email = edt_email.getText().toString();
            String appKey = UserInfoManager.getInstance().getUserData().appKey;
            String userID = UserInfoManager.getInstance().getUserData().userID;
            // Arguments go as appKey, email, phone, name, userID; the name is read from the box
            // again.
            getConnection().doGet(CONN_UPDATE, new UserService().updateUser(appKey, email, phone, edt_name.getText().toString(),userID));
        }
    }



    @Override
    public void onSucceed(int what, BaseResp result) {
        if (what == CONN_UPDATE) {
            try {
                // Malformed JSON or a missing perResult is caught: the message is still shown and
                // the screen stays open.
                JSONObject jsonObject = new JSONObject(result.jsonData);
                String perResult = jsonObject.getString("perResult");
                if(perResult.equals("1")){
                    ToastUtil.show(this, result.errMsg);
                    goHome();
                }else{
                    ToastUtil.show(this, result.errMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this, result.errMsg);
            }
        }
    }

    @Override
    public void onFailed(int what, String errorMsg) {
        // A failed call only dismisses the progress dialog; no message is shown and the form stays
        // filled.
        SimpleProgressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                doUpdateUser();
                break;
        }
    }
}
