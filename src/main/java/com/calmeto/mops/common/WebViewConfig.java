package com.calmeto.mops.common;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewConfig {

    /**
     * Settings for the question WebView: UTF-8 text, JavaScript on, no zoom. Does nothing for null.
     */
    public static void setWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
    }
}
