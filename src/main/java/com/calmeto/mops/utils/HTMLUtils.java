package com.calmeto.mops.utils;

import android.text.Html;

public class HTMLUtils {

    /**
     * Converts question HTML (answers, analysis, knowledge points) for TextView.setText; "" for null.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence foHtml(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html);
    }
}
