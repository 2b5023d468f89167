/*
 * Shows the app's version name under a toolbar title, reading it from the package manager when the
 * screen is created; the request callbacks from the base class do nothing here.
 */
package com.calmeto.mops.ui.activitys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.ui.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getToolBar().setTitle("关于软件");

        TextView tv_code = (TextView) findViewById(R.id.tv_code);
        tv_code.setText(getVersion());
    }

    @Override
    public void onSucceed(int what, BaseResp result) {

    }

    @Override
    public void onFailed(int what, String errorMsg) {

    }

    /**
     * Appends the versionName from this package's own PackageInfo to a fixed prefix; if the
     * package manager cannot find the package name, "1.0" is appended instead.
     */
    public String getVersion() {
        StringBuffer sb = new StringBuffer("当前版本号：");
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            sb.append(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            sb.append("1.0");
        }
        return sb.toString();
    }
}
