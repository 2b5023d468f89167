/*
 * Fragment for the discount information screen that inflates fragment_discount and leaves its
 * lifecycle, click and network callbacks empty.
 */
package com.calmeto.mops.ui.fragment;

import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.view.View.OnClickListener;

import com.calmeto.mops.R;
import com.calmeto.mops.manager.model.base.BaseResp;
import com.calmeto.mops.ui.base.BaseFragment;

/**
 * @ClassName: DiscountFragment
 * @Desc.......: 优惠信息Fragment
 */
public class DiscountFragment extends BaseFragment implements OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discount;
    }

    @Override
    public void initUI() {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onLoadData(Object obj) {
    }

    /**
     * Creates a ContentLoadingProgressBar and calls show on it without adding it to any layout.
     */
    private void show() {
        ContentLoadingProgressBar c = new ContentLoadingProgressBar(mContext);
        c.show();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Network replies and failures are received but not handled.
     */
    @Override
    public void onSucceed(int what, BaseResp result) {

    }

    @Override
    public void onFailed(int what, String errorMsg) {

    }

}
