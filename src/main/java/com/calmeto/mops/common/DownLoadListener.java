package com.calmeto.mops.common;

import java.io.Serializable;

/**
 * 下载状态回调
 */
public interface DownLoadListener extends Serializable {

    /**
     * 下载过程
     *
     * @param progress
     */
    void onProgressUpdate(int progress);

    /**
     * 下载完成
     */
    void onPostExecute();

    /**
     * 下载取消
     */
    void onCancelled();

    /**
     * 下载进程
     */
    void doInBackground(String savePath);

}
