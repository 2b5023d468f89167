package com.calmeto.mops.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.manager.response.HomeQuestionResult;
import com.calmeto.mops.utils.netutil.ConnectionController;
import com.calmeto.mops.utils.netutil.HttpListener;

/**
 * Base of the app's fragments. The layout of getLayoutId() is inflated into a frame that also
 * holds the empty view; initUI() runs right after.
 */
public abstract class BaseFragment extends Fragment implements HttpListener, ViewListener {

    protected Activity mContext;

    private FrameLayout rootView;
    private View contentView;
    private View emptyView;
    private ConnectionController controller;

    public abstract int getLayoutId();

    /**
     * Called once the view exists; findViewById works from here on.
     */
    public abstract void initUI();

    /**
     * Lets the host push a new id (chapter, subject) into the fragment.
     */
    public abstract void onLoadData(Object obj);

    /**
     * Starts the download of a question bank; only the home fragment does anything with it.
     */
    public void setDownloadData(HomeQuestionResult.TypeBean bean) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(mContext);
        contentView = inflater.inflate(getLayoutId(), rootView, false);
        rootView.addView(contentView);
        emptyView = null;
        initUI();
        return rootView;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public TopBarManager getToolBar() {
        return ((BaseActivity) getActivity()).getToolBar();
    }

    public ConnectionController getConnection() {
        if (controller == null)
            controller = new ConnectionController(mContext, this, this);
        return controller;
    }

    /**
     * Hides the content and shows view_empty with the message.
     */
    public void showEmptyView(String msg) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(mContext).inflate(R.layout.view_empty, rootView, false);
            // No screen supplies a refresh action.
            emptyView.findViewById(R.id.empty_refresh_btn).setVisibility(View.GONE);
            rootView.addView(emptyView);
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
        startActivity(new Intent(mContext, cls));
    }
}
