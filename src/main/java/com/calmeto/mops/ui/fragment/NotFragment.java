/*
 * Shows why the question bank cannot be used, with a message and an icon chosen from the user's
 * isUse flag. A value of 0 gives the not-enabled notice, and any other value gives the expired
 * notice.
 */
package com.calmeto.mops.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.ui.base.BaseFragment;

public class NotFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_not;
    }

    private TextView tv_dp;
    private ImageView iv_logo;

    @Override
    public void initUI() {
        tv_dp = (TextView) findViewById(R.id.tv_dp);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        // The check runs once in initUI, and every value other than 0 takes the expired branch.
        if (UserInfoManager.getInstance().getUserData().isUse == 0) {
            tv_dp.setText("您的题库未启用\n如需开启题库，请联系机构老师！");
            iv_logo.setImageResource(R.mipmap.weiqiyong_icon);
        } else {
            tv_dp.setText("您的题库已经到期，\n如需续开题库，请联系机构老师！");
            iv_logo.setImageResource(R.mipmap.tikudaoqi_icon);
        }
    }

    @Override
    public void onLoadData(Object obj) {

    }

    /**
     * Nothing on this screen has a click action.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSucceed(int what, BaseResp result) {

    }

    @Override
    public void onFailed(int what, String msg) {

    }

}
