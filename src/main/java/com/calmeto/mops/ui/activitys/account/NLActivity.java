/*
 * Shows an ability-assessment screen where a two-segment tab bar swaps between two fragments in
 * one content container. initUI fills the tab bar and selects the first tab. Every selection goes
 * through onSelected, which lazily creates that tab's fragment and hands it to switchFragment.
 * switchFragment tracks the shown fragment in mCurFragment and hides the old one instead of
 * removing it. Fragments are added only when not yet added, so they keep their state across tab
 * changes.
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
import com.calmeto.mops.ui.fragment.DTFragment;
import com.calmeto.mops.ui.fragment.ZSDFragment;
import com.calmeto.mops.widget.tab.SegmentTabLayout;
import com.calmeto.mops.widget.tab.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 统计
 */
public class NLActivity extends BaseActivity {

    /**
     * Tab labels in display order; their indexes must match INDEX_TYPE1 and INDEX_TYPE2 in
     * onSelected.
     */
    private String[] mTitles = {"答题概况", "知识点"};
    private SegmentTabLayout mTabLayout;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private int mCurPosition;

    /**
     * Created on first selection of its tab and reused afterwards, so the same instance is hidden
     * and shown rather than recreated.
     */
    private DTFragment mDTFragment;
    ZSDFragment mZSDFragment;

    @Override
    public void onSucceed(int what, BaseResp result) {

    }

    @Override
    public void onFailed(int what, String errorMsg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task);
        initUI();
    }

    private void initUI() {
        getToolBar().setTitle("能力评估");
        mTabLayout = (SegmentTabLayout) findViewById(R.id.tl_1);
        mTabLayout.setTabWidth(100);
        mTabLayout.setTabData(mTitles);
        // Reselecting the current tab does nothing; only a change of tab switches fragments.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                onSelected(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // With mCurFragment still null, this first switch takes the add-only branch of
        // switchFragment.
        onSelected(INDEX_TYPE1);
    }

    /**
     * Positions 0 and 1 follow the order of mTitles; any other position leaves the shown fragment
     * unchanged.
     */
    public int INDEX_TYPE1 = 0;
    public int INDEX_TYPE2 = 1;
    public void onSelected(int position) {
        mCurPosition = position;
        if (mCurPosition == INDEX_TYPE1) {
            if (mDTFragment == null) {
                mDTFragment = new DTFragment();
            }
            replaceFragment(mDTFragment);
        } else if (mCurPosition == INDEX_TYPE2) {
            if (mZSDFragment == null) {
                mZSDFragment = new ZSDFragment();
            }
            replaceFragment(mZSDFragment);
        }
    }

    /**
     * Always switches away from whatever fragment is shown now, so callers only name the target.
     */
    private void replaceFragment(BaseFragment targetFragment) {
        switchFragment(mCurFragment, targetFragment);
    }

    private BaseFragment mCurFragment = null;
    /**
     * Example: start adds DT (from is null), tab 1 hides DT and adds ZSD, tab 0 again hides ZSD
     * and shows the already-added DT, then calls its onStart.
     */
    private void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Selecting the fragment already shown leaves everything as it is.
        if (mCurFragment != to) {
            mCurFragment = to;
            // commitAllowingStateLoss lets the switch go through even after the activity has saved
            // its state, at the cost of losing the change if that state is restored.
            if (from == null) {
                if (!to.isAdded()) {
                    // 如果to没添加，则添加显示
                    transaction.add(R.id.my_content, to).commitAllowingStateLoss();
                }
            } else {
                if (!to.isAdded()) {
                    // The outgoing fragment's onPause is called directly because hide only changes
                    // visibility and runs no lifecycle callbacks.
                    from.onPause();
                    // 如果to没添加，则添加显示
                    transaction.hide(from).add(R.id.my_content, to).commitAllowingStateLoss();
                } else {
                    // 如果to已经添加，则直接显示
                    transaction.hide(from).show(to).commitAllowingStateLoss();
                    // show likewise reruns no lifecycle callbacks, so the re-shown fragment gets
                    // onStart directly; in this branch the hidden fragment gets no onPause.
                    mCurFragment.onStart();
                }
            }
        }
    }
}
