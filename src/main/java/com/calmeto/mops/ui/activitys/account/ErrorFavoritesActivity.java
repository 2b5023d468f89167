/*
 * Hosts two tabs, wrong questions and saved questions, each an ErrorFavoritesFragment, and lets
 * the user remove every entry of the shown tab for the current chapter. The tab bar drives
 * onSelected, which creates each fragment on first use and switches to it by hiding the previous
 * one. The right toolbar button asks the shown fragment through checkReset, then confirms with a
 * dialog. remove sends the matching remove-all request, and its success resets the fragment of the
 * tab it was sent from. onDestroy calls clear on each fragment that was created.
 */
package com.calmeto.mops.ui.activitys.account;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.calmeto.mops.R;
import com.calmeto.mops.common.ChapterManager;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.manager.service.subject.SubjectService;
import com.calmeto.mops.ui.base.BaseActivity;
import com.calmeto.mops.ui.base.BaseFragment;
import com.calmeto.mops.ui.fragment.ErrorFavoritesFragment;
import com.calmeto.mops.utils.ToastUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.dialog.CustomDialogUtil;
import com.calmeto.mops.widget.tab.SegmentTabLayout;
import com.calmeto.mops.widget.tab.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 错题收藏夹
 */
public class ErrorFavoritesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for both remove-all calls; onSucceed resets the tab the removal was asked on.
     */
    private final int ACTION_REMOVE_CONNECTION = 14;
    private SegmentTabLayout mTabLayout;
    private ErrorFavoritesFragment fragment1;
    private ErrorFavoritesFragment fragment2;
    /**
     * Besides labelling the tabs, the titles serve as fragment tags in switchFragment and in the
     * cleanup loop in onCreate.
     */
    private String[] mTitles = {"我的错题", "我的收藏"};
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    /**
     * Tab positions, in the same order as mTitles.
     */
    public int INDEX_TYPE1 = 0;
    public int INDEX_TYPE2 = 1;

    /**
     * mCurPosition follows the shown tab; mRemovePosition is copied from it in remove.
     */
    private int mCurPosition, mRemovePosition;

    /**
     * Null until the first onSelected, which makes switchFragment add the fragment without hiding
     * anything.
     */
    private BaseFragment mCurFragment = null;

    private String subID;
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_favorites);
        // Read once, so removals target the chapter that was current when the screen opened.
        subID = ChapterManager.getInstance().getChapter().id;
        // On a recreation the fragment manager has restored the tabs' fragments; they are dropped,
        // as initUI builds the error tab afresh.
        for (String tag : mTitles) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
            if (restored != null) {
                getSupportFragmentManager().beginTransaction().remove(restored).commitAllowingStateLoss();
            }
        }

        initUI();
    }

    private void initUI() {
        getToolBar().hideActionBar();
        findViewById(R.id.ivs_back).setOnClickListener(this);
        findViewById(R.id.t_right).setOnClickListener(this);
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

        // The screen opens on the wrong-questions tab.
        onSelected(INDEX_TYPE1);
    }

    public void onSelected(int position) {
        this.mCurPosition = position;

        if (mCurPosition == INDEX_TYPE1) {
            if (fragment1 == null) {
                fragment1 = ErrorFavoritesFragment.newInstance(true);
            }

            replaceFragment(fragment1);
        } else if (mCurPosition == INDEX_TYPE2) {
            if (fragment2 == null) {
                fragment2 = ErrorFavoritesFragment.newInstance(false);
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
        // Selecting the fragment already shown does nothing, and the transaction begun above is
        // left uncommitted.
        if (mCurFragment != to) {
            mCurFragment = to;
            if (from == null) {
                if (!to.isAdded()) {
                    transaction.add(R.id.my_content, to, mTitles[mCurPosition]).commitAllowingStateLoss();
                }
            } else {
                if (!to.isAdded()) {
                    // onPause and onStart are called by hand because hide and show do not run
                    // those lifecycle callbacks.
                    from.onPause();
                    transaction.hide(from).add(R.id.my_content, to, mTitles[mCurPosition]).commitAllowingStateLoss();
                } else {
                    transaction.hide(from).show(to).commitAllowingStateLoss();
                    mCurFragment.onStart();
                }
            }
        }
    }


    /***
     * 移除收藏的试题
     */
    private void removeCollection() {
        // Both remove requests share one request code, so onSucceed cannot tell them apart and
        // uses mRemovePosition instead.
        getConnection().doGet(ACTION_REMOVE_CONNECTION, new SubjectService().rmovewCollection(UserInfoManager.getInstance().getUserData(),
                true, subID, null));
    }

    /***
     * 移除错题
     */
    private void removeError() {
        getConnection().doGet(ACTION_REMOVE_CONNECTION, new SubjectService().removeError(UserInfoManager.getInstance().getUserData(),
                true, subID, null));
    }


    @Override
    public void onSucceed(int what, BaseResp result) {
        // The reply's errMsg is toasted for every success, not only for removals.
        ToastUtil.show(this, result.errMsg);
        if (ACTION_REMOVE_CONNECTION == what) {
            reset();
        }
    }


    @Override
    public void onFailed(int what, String errorMsg) {
        ToastUtil.show(this, errorMsg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivs_back:
                finish();
                break;
            case R.id.t_right:
                // The dialog opens only when the shown tab's fragment returns true from
                // checkReset.
                if (checkReset()) {
                    showDialog();
                }

                break;

        }
    }

    public void showDialog() {
        // Built once and reused; the yes button runs remove, and setCancelable(false) makes the
        // user pick one of the two buttons.
        if (dialog == null) {
            View v = View.inflate(this, R.layout.ext_layout, null);
            String str = "您确定移除所有吗?";
            ((TextView) v.findViewById(R.id.dlg_title)).setText(str);
            dialog = new CustomDialogUtil().showDialog(this, v, "是", "否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    remove();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
        }
        dialog.show();
    }


    private boolean checkReset() {
        // Each tab's fragment exists here, because onSelected creates it when the tab is chosen.
        return mCurPosition == INDEX_TYPE1 ? fragment1.checkReset() : fragment2.checkReset();
    }

    private void remove() {
        // Recorded so that reset targets this tab even if the user switches tabs before the reply.
        mRemovePosition = mCurPosition;
        if (mCurPosition == INDEX_TYPE1) {
            removeError();
        } else {
            removeCollection();
        }
    }


    private void reset() {
        if (mRemovePosition == INDEX_TYPE1) {
            fragment1.reset();
        } else {
            fragment2.reset();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only fragments that were actually created are cleared.
        if(!Utils.isNull(fragment1)){
            fragment1.clear();
        }

        if(!Utils.isNull(fragment2)){
            fragment2.clear();
        }
    }
}
