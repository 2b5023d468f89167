package com.calmeto.mops.common;

import android.app.Activity;
import android.os.Build;

import java.util.Stack;

/**
 * Remembers the screens of the answering flow so they can all be closed at once.
 */
public class ScreenManager {

    private static ScreenManager instance;
    /** Held by the one instance, so it lives as long as the process (or the host's reset). */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ScreenManager() {
    }

    public static ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * Finishes every activity on the stack that is still alive, and empties it.
     */
    public void popAllActivityAll() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (activity == null || activity.isFinishing()) {
                continue;
            }
            // isDestroyed exists from API 17; minSdk is 15.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }
}
