package com.calmeto.mops.common.polyvsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background service the video client starts at launch and stops at exit. Downloads run on
 * the downloaders' own threads, so the service only keeps the process marked as busy.
 */
public class PolyvDemoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
