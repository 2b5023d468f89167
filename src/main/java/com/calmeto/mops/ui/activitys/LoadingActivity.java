/*
 * Entry screen. On first launch it sets a preference flag and shows a three-page image intro with
 * a radio-button page indicator. On later launches it skips straight to showActivity. showActivity
 * opens the main framework screen for a known user and the login screen otherwise, then finishes
 * itself.
 */
package com.calmeto.mops.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.calmeto.mops.FrameworkActivity;
import com.calmeto.mops.R;
import com.calmeto.mops.common.UserInfoManager;
import com.calmeto.mops.ui.adapter.base.ViewPagerAdapter;
import com.calmeto.mops.utils.SharedPreferencesUtil;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.widget.ViewUtils;

import java.util.ArrayList;

public class LoadingActivity extends Activity {

    public ArrayList<View> viewList = new ArrayList<>();
    private RadioGroup indicator;
    private ViewPager mViewPager;

    /**
     * Calls showActivity only for messages with what 1; any other code is ignored.
     */
    private Handler mHander = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                showActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        initViews();
    }

    private void initViews() {
        // The flag is written as soon as the intro starts, so the next launch skips the intro even
        // if this one is left partway.
        if (!Utils.isNull(SharedPreferencesUtil.getString(this, "loading"))) {
            findViewById(R.id.layout_viewpager).setVisibility(View.GONE);
            findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
            showActivity();
        } else {
            findViewById(R.id.layout_loading).setVisibility(View.GONE);
            SharedPreferencesUtil.putString(this, "loading", "loading");
            viewList.add(getImageView(R.mipmap.default_one));
            viewList.add(getImageView(R.mipmap.default_two));
            viewList.add(getImageView(R.mipmap.default_three));
            mViewPager = (ViewPager) findViewById(R.id.mViewPager);
            indicator = (RadioGroup) findViewById(R.id.mRadioGroup);
            ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);
            mViewPager.setAdapter(adapter);
            // Builds one indicator button per page, three here.
            ViewUtils.setIndicatorIcon(indicator, viewList.size(), this);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Checks the indicator whose id equals the page index.
                    indicator.check(i);
                    // Index 2 is the last of the three pages, so the login button appears only
                    // there.
                    if (i == 2) {
                        findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_login).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActivity();
                }
            });

            // btn_tz leaves the same way as btn_login, but its visibility is not changed by page
            // selection.
            findViewById(R.id.btn_tz).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActivity();
                }
            });
        }
    }

    /**
     * finish() removes this screen, so Back from the next screen does not return here.
     */
    public void showActivity() {
        if (UserInfoManager.getInstance().isUser()) {
            startActivity(new Intent(this, FrameworkActivity.class));
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("home","home");
            startActivity(intent);
        }
        finish();
    }


    /**
     * Builds a full-page image that FIT_XY stretches to fill the page, whatever its aspect ratio.
     */
    public ImageView getImageView(int resource) {
        ImageView im = new ImageView(this);
        im.setImageResource(resource);
        im.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        im.setScaleType(ImageView.ScaleType.FIT_XY);
        return im;
    }

}
