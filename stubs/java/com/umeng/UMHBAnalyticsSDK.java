/*
 * Stand-in for Umeng's hybrid-page analytics (an outside analytics service): takes the page's
 * event and sends it nowhere.
 */
package com.umeng;

import android.content.Context;
import android.webkit.WebView;

public class UMHBAnalyticsSDK {

    private static final UMHBAnalyticsSDK INSTANCE = new UMHBAnalyticsSDK();

    public static UMHBAnalyticsSDK getInstance(Context context) {
        return INSTANCE;
    }

    public void execute(String event, WebView webView) {
    }
}
