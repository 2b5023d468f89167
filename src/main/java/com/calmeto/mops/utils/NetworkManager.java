package com.calmeto.mops.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether a network connection is available.
 */
public class NetworkManager {

    private static NetworkManager instance;
    private final Context mContext;

    private NetworkManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        instance = new NetworkManager(context);
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
