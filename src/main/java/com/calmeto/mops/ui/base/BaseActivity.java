package com.calmeto.mops.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.MyApplication;
import com.calmeto.mops.utils.netutil.ConnectionController;
import com.calmeto.mops.utils.netutil.HttpListener;

/**
 * Base of the app's screens. setContentView puts the layout under a TopBarManager bar (left out
 * when isBase is set, for screens that draw their own bar) and keeps room for the empty view.
 */
public abstract class BaseActivity extends AppCompatActivity implements HttpListener, ViewListener {

    protected Context mContext;
    /**
     * Set before super.onCreate by screens that draw their own title bar.
     */
    protected boolean isBase;

    private View baseView;
    private ViewGroup frameView;
    private View contentView;
    private View emptyView;
    private TopBarManager toolBar;
    private ConnectionController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        baseView = getLayoutInflater().inflate(R.layout.base_activity, null);
        frameView = (ViewGroup) baseView.findViewById(R.id.base_activity_frame);
        contentView = baseView.findViewById(R.id.base_activity_content);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) contentView, true);
        if (!isBase) {
            toolBar = new TopBarManager(this);
            ((ViewGroup) baseView).addView(toolBar.getView(), 0);
        }
        emptyView = null;
        super.setContentView(baseView);
    }

    public TopBarManager getToolBar() {
        return toolBar;
    }

    /**
     * Root of the wrapper, bar included.
     */
    public View getBaseView() {
        return baseView;
    }

    public ConnectionController getConnection() {
        if (controller == null)
            controller = new ConnectionController(this, this, this);
        return controller;
    }

    /**
     * Hides the content and shows view_empty with the message.
     */
    public void showEmptyView(String msg) {
        if (emptyView == null) {
            emptyView = getLayoutInflater().inflate(R.layout.view_empty, frameView, false);
            // No screen supplies a refresh action.
            emptyView.findViewById(R.id.empty_refresh_btn).setVisibility(View.GONE);
            frameView.addView(emptyView);
        }
        ((TextView) emptyView.findViewById(R.id.empty_tv)).setText(msg);
        emptyView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void onShowDataView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void sendTaskReceiver(int type, Intent intent) {
        MyApplication.getInstance().sendTaskReceiver(type, intent);
    }
}
