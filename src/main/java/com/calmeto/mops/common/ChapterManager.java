/*
 * Shares one current ChapterInfoBean across the app: callers store it with setChapter on the
 * lazily created instance and later read it back, or only its id.
 */
package com.calmeto.mops.common;

import com.calmeto.mops.manager.db.bean.ChapterInfoBean;
import com.calmeto.mops.utils.Utils;
import com.calmeto.mops.utils.netutil.ConnectionController;

public class ChapterManager {
    public static synchronized ChapterManager getInstance() {
        if (mInstance == null) {
            mInstance = new ChapterManager();
        }
        return mInstance;
    }

    private static ChapterManager mInstance;
    private ConnectionController controller;
    private ChapterInfoBean bean;

    public void setChapter(ChapterInfoBean bean) {
        this.bean = bean;
    }

    public ChapterInfoBean getChapter() {
        return this.bean;
    }

    /**
     * Returns the empty string rather than failing when no chapter has been set.
     */
    public String getId() {
        return !Utils.isNull(bean) ? bean.id : "";
    }
}
