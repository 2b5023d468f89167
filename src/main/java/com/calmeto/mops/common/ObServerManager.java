package com.calmeto.mops.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app message bus: one listener per message type, a later put replaces the earlier one.
 * Messages are delivered on the main thread.
 */
public class ObServerManager {

    private static ObServerManager instance;

    private final Map<Integer, ObServerListener> listeners = new HashMap<Integer, ObServerListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ObServerManager() {
    }

    /**
     * The context is not kept.
     */
    public static synchronized ObServerManager getInstance(Context context) {
        if (instance == null) {
            instance = new ObServerManager();
        }
        return instance;
    }

    public synchronized void put(int type, ObServerListener listener) {
        listeners.put(type, listener);
    }

    public synchronized void remove(int type) {
        listeners.remove(type);
    }

    /**
     * Delivers to the listener registered for type, if any. On the main thread the call is direct;
     * from other threads it is posted to the main thread.
     */
    public void sendMessageBroadcast(final int type, final Intent intent) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(type, intent);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(type, intent);
                }
            });
        }
    }

    private void deliver(int type, Intent intent) {
        ObServerListener listener;
        synchronized (this) {
            listener = listeners.get(type);
        }
        if (listener != null) {
            listener.ObServerResult(type, intent);
        }
    }

    public synchronized void clearMap() {
        listeners.clear();
    }

    /**
     * Clears all registrations and drops the singleton.
     */
    public void destory() {
        clearMap();
        synchronized (ObServerManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
