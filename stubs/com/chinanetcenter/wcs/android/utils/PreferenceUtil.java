/* Stand-in for PreferenceUtil of the Wangsu/ChinaNetCenter WCS SDK (com.chinanetcenter.wcs), which is
 * not served: string preferences kept in the app's SharedPreferences, only the members this app calls. */
package com.chinanetcenter.wcs.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static final String NAME = "wcs_preference";

    private final SharedPreferences mPreferences;

    private PreferenceUtil(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtil newInstance(Context context) {
        return new PreferenceUtil(context);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
