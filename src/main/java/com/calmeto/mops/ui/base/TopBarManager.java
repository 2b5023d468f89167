package com.calmeto.mops.ui.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mops.R;

/**
 * 标题栏: back button on the left, title area in the centre, text or icon on the right.
 */
public class TopBarManager {

    private View rootView;
    private TextView leftView;
    private ViewGroup centerLayout;
    private TextView titleView;
    private View rightLayout;
    private TextView rightText;
    private ImageView rightIcon;

    public TopBarManager(final Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.top_bar, null);
        leftView = (TextView) rootView.findViewById(R.id.top_bar_left);
        centerLayout = (ViewGroup) rootView.findViewById(R.id.top_bar_center);
        titleView = (TextView) rootView.findViewById(R.id.top_bar_title);
        rightLayout = rootView.findViewById(R.id.top_bar_right);
        rightText = (TextView) rootView.findViewById(R.id.top_bar_right_text);
        rightIcon = (ImageView) rootView.findViewById(R.id.top_bar_right_icon);

        // Back closes the screen until a caller sets its own handler.
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    public View getView() {
        return rootView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Right-hand text; an empty or null text hides it.
     */
    public void setTitleRight(String text) {
        rightText.setText(text);
        rightText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setImageRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(View.VISIBLE);
    }

    public void setLeftActionBarOnClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setRightActionBarOnClickListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void hideActionBar() {
        rootView.setVisibility(View.GONE);
    }

    public void hideLayoutRight() {
        rightLayout.setVisibility(View.GONE);
    }

    public ViewGroup getCenterLayout() {
        return centerLayout;
    }
}
