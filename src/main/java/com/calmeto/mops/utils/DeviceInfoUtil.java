/*
 * Reads device identifiers: one from the Installation helper for the application, which is logged
 * before it is returned, and the Wi-Fi MAC address from an activity's system service, with a fixed
 * string when none is reported.
 */
package com.calmeto.mops.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.calmeto.mops.common.Installation;
import com.calmeto.mops.common.MyApplication;

public class DeviceInfoUtil {

    public static String getIMEI() {
        String UUID = Installation.id(MyApplication.getInstance());
        MyLog.error(DeviceInfoUtil.class, "UUID:" + UUID);
        return UUID;
    }

    // Requires the ACCESS_WIFI_STATE permission.
    public static String getLocalMacAddress(Activity activity) {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        if (info != null && Utils.isNotBlank(info.getMacAddress())) {
            return info.getMacAddress();
        } else {
            return "00:00:00:00:00:00";
        }
    }
}
