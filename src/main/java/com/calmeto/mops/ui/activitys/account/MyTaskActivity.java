/*
 * Shows valid and expired tasks in two tabs, each a TaskFragment. onSelected creates a tab's
 * fragment on first selection, passing true for the first tab and false for the second.
 * switchFragment then adds it, or hides the current fragment and shows it. The network callbacks
 * are left empty.
 */
package com.calmeto.mops.ui.activitys.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calmeto.mops.R;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.ui.fragment.TaskFragment;
import com.calmeto.mops.widget.tab.SegmentTabLayout;
import com.calmeto.mops.widget.tab.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 做题任务
 */
public class MyTaskActivity extends BaseActivity {

    private SegmentTabLayout mTabLayout;

    private TaskFragment fragment1;
    private TaskFragment fragment2;
    /**
     * Tab labels; their order matches INDEX_TYPE1 and INDEX_TYPE2.
     */
    private String[] mTitles = {"有效", "过期"};
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    public int INDEX_TYPE1 = 0;
    public int INDEX_TYPE2 = 1;

    private int mCurPosition;

    /**
     * Null until the first selection, which makes switchFragment add the fragment without hiding
     * anything.
     */
    private BaseFragment mCurFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task);

        initUI();
    }

    private void initUI() {
        getToolBar().setTitle("做题任务");

        mTabLayout = (SegmentTabLayout) findViewById(R.id.tl_1);
        mTabLayout.setTabData(mTitles);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                onSelected(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // The screen opens on the valid-tasks tab.
        onSelected(0);
    }

    public void onSelected(int position) {
        this.mCurPosition = position;

        if (mCurPosition == INDEX_TYPE1) {
            if (fragment1 == null) {
                fragment1 = TaskFragment.newInstance(true);
            }

            replaceFragment(fragment1);
        } else if (mCurPosition == INDEX_TYPE2) {
            if (fragment2 == null) {
                fragment2 = TaskFragment.newInstance(false);
            }

            replaceFragment(fragment2);
        }
    }

    private void replaceFragment(BaseFragment fragment) {
        switchFragment(mCurFragment, fragment);
    }

    private void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Selecting the fragment already shown does nothing.
        if (mCurFragment != to) {
            mCurFragment = to;
            if (from == null) {
                if (!to.isAdded()) {
                    // Fragments are added without a tag, so findFragmentByTag cannot find them
                    // later.
                    transaction.add(R.id.my_content, to).commitAllowingStateLoss();
                }
            } else {
                if (!to.isAdded()) {
                    // onPause and onStart are called by hand because hide and show do not run
                    // those lifecycle callbacks.
                    from.onPause();
                    transaction.hide(from).add(R.id.my_content, to).commitAllowingStateLoss();
                } else {
                    transaction.hide(from).show(to).commitAllowingStateLoss();
                    mCurFragment.onStart();
                }
            }
        }
    }

    @Override
    public void onSucceed(int what, BaseResp result) {

    }

    @Override
    public void onFailed(int what, String errorMsg) {

    }
}
