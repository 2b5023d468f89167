/*
 * Abstract FrameLayout that calls the subclass's onCreate from both constructors; subclasses must
 * also implement onResume, onPause and onDestory for their owners to call.
 */
package com.calmeto.mops.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * @ClassName: DisFrameLayout.java
 * @description: 基本的Frame类，构造时回调onCreate
 */
public abstract class DisFrameLayout extends FrameLayout {

    public DisFrameLayout(Context context) {
        super(context);
        init();
    }

    public DisFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs during construction, before the subclass's own field initializers, so onCreate must not
     * rely on fields the subclass initializes itself.
     */
    private void init() {
        onCreate();
    }

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestory();

}
