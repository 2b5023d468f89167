/*
 * Static helpers for text checks, string formatting, stream reading, file deletion and network
 * state. Apart from the two precompiled patterns they keep no state between calls. isNull and
 * isNotBlank both treat whitespace-only text as empty, and hasText applies isNull to an EditText's
 * contents. The network helpers need a Context: isWifi reads the active connection, and
 * setNetworkMethod shows a dialog that can open the system's wireless settings.
 */
package com.calmeto.mops.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small static helpers shared by the screens.
 */
public class Utils {

    /**
     * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits. For example
     * "13800000000" matches and "12800000000" does not. matches() requires the whole string to
     * fit.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * True for null and for a CharSequence whose trimmed text is empty. Anything else, including an
     * empty collection, is not null.
     */
    public static boolean isNull(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            // Trimming makes whitespace-only text such as "  " count as null; toString works for
            // an Editable as well as a String.
            return o.toString().trim().length() == 0;
        }
        return false;
    }

    /**
     * True when the field holds non-blank text.
     */
    public static boolean hasText(EditText et) {
        return et != null && !isNull(et.getText());
    }

    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static int length(String str) {
        return str == null ? 0 : str.length();
    }

    /**
     * Drops the last character, e.g. the trailing separator of "A|B|".
     */
    public static String toSubString(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        // Removes exactly one character, whatever it is, so "A|B" also becomes "A|". Null and ""
        // are returned as given.
        return str.substring(0, str.length() - 1);
    }

    /**
     * Splits a multi-choice answer such as "A|C" into its keys.
     */
    public static String[] getAnswer(String str) {
        // split takes a regex, so the pipe must be escaped. Trailing empty strings are dropped, so
        // "A|C|" also gives {"A", "C"}.
        return str.split("\\|");
    }

    /**
     * Formats a number string with two decimals; returns the input unchanged if it is not numeric.
     */
    public static String fomartAmtStr(String str) {
        if (str == null) {
            return null;
        }
        try {
            // HALF_UP turns "2.345" into "2.35" and pads "5" to "5.00". toPlainString keeps
            // exponent forms out of the result, so "1E+3" comes back as "1000.00".
            return new BigDecimal(str).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return str;
        }
    }

    public static String inputStreamString(InputStream in) throws IOException {
        // The bytes are decoded as UTF-8 whatever the platform default is. Closing the reader in
        // the finally block also closes the caller's stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            // Each read may fill less than the buffer, so only the n characters actually read are
            // appended; -1 marks the end of the stream.
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Human-readable size, e.g. "512B", "1.50KB", "12.30MB".
     */
    public static String getPrintSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Each step divides by 1024. For example, 1536 bytes gives 1.5 and prints "1.50KB".
        // Locale.US keeps the dot as the decimal separator.
        double value = size / 1024.0;
        if (value < 1024) {
            return String.format(Locale.US, "%.2fKB", value);
        }
        value = value / 1024;
        if (value < 1024) {
            return String.format(Locale.US, "%.2fMB", value);
        }
        // Anything of 1024 MB or more is shown in GB; there is no larger unit.
        return String.format(Locale.US, "%.2fGB", value / 1024);
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case counts as not
        // Wi-Fi.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Tells the user the network is unavailable and offers to open the wireless settings.
     */
    public static void setNetworkMethod(final Context context) {
        // AlertDialog needs an Activity context to attach its window, and the same context starts
        // the settings screen.
        new AlertDialog.Builder(context)
                .setTitle("网络设置提示")
                .setMessage("网络连接不可用，是否进行设置？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button only closes the dialog and changes nothing else.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
