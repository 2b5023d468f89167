/* Stand-in for the Polyv video SDK client (com.easefun.polyvsdk), which cannot be had: only the members this app calls. */
package com.easefun.polyvsdk;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class PolyvSDKClient {
    /** The video host: <vid>.json describes a video, <vid>.mp4 is its file. */
    public static final String VIDEO_BASE_URL = "https://video.example:9999/videos/";

    private static PolyvSDKClient instance;

    private File downloadDir;

    public static synchronized PolyvSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvSDKClient();
        }
        return instance;
    }

    /** The stand-in's videos are not encrypted, so the keys are not used. */
    public void setConfig(String seed, String aesKey, String iv) {
    }

    /** Download records are kept by the app itself; the stand-in needs no database. */
    public void initDatabaseService(Context context) {
    }

    public void startService(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public void stopService(Context context, Class<?> serviceClass) {
        context.stopService(new Intent(context, serviceClass));
    }

    public synchronized void setDownloadDir(File dir) {
        downloadDir = dir;
    }

    /** Null until the app has chosen a directory. */
    public synchronized File getDownloadDir() {
        return downloadDir;
    }
}
