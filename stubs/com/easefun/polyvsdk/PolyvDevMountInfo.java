/* Stand-in for the Polyv SDK's storage probe (com.easefun.polyvsdk), which cannot be had: only the members this app calls. */
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PolyvDevMountInfo {

    public interface OnLoadCallback {
        void callback();
    }

    private static PolyvDevMountInfo instance;

    private volatile File storage;

    public static synchronized PolyvDevMountInfo getInstance() {
        if (instance == null) {
            instance = new PolyvDevMountInfo();
        }
        return instance;
    }

    /**
     * Finds the storage on a worker thread, then calls back on that thread: the shared external
     * storage when it is mounted, else the app's own external files directory if the system has one.
     */
    public void init(final Context context, final OnLoadCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File found = null;
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    found = Environment.getExternalStorageDirectory();
                } else {
                    found = context.getExternalFilesDir(null);
                }
                storage = found;
                if (callback != null) {
                    callback.callback();
                }
            }
        }, "PolyvDevMountInfo");
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isSDCardAvaiable() {
        return storage != null;
    }

    /** Usable space in MB, 0 when there is no storage. */
    public long getSDCardAvailSpace() {
        File dir = storage;
        return dir == null ? 0 : dir.getUsableSpace() / (1024 * 1024);
    }

    public String getSDCardPath() {
        File dir = storage;
        return dir == null ? null : dir.getAbsolutePath();
    }
}
