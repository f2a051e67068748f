/*
 * A video player screen that also hosts a hybrid web page. setLayout supplies the layout. onCreate
 * finds the web frame in it, wires its web view to the stored JS bridge model and loads a page
 * under the configured web root. Later lifecycle callbacks reuse that same WebView for a script
 * call on resume and for teardown. Permission results go to a shared manager.
 */
package com.selvalio.uvod.example;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.util.PermissionManager;
import com.util.Logger;
import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.HybridCore.HybWebView;
import com.solvelio.HybridCore.JsObjCModelStore;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybridJsBridge;
import com.selvalio.uvod.example.impl.UEasyPlayerActivity;

public class VideoWebViewActivity extends UEasyPlayerActivity {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape forces the video view visible. The portrait branch changes nothing, so the
        // view keeps whatever state it had.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 不是竖屏
            findViewById(R.id.video_main_view).setVisibility(View.VISIBLE);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    HybWebView          mHybWebView;
    HyWebFrame          hyWebFrame;
    HybridJsBridge      model;
    WebView             mWebView;

    @Override
    protected int setLayout() {
        return R.layout.activity_video_webview;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hyWebFrame = (HyWebFrame) findViewById(R.id.hyWebFrame);
        mHybWebView = hyWebFrame.webView;

        // setupWebView gets the stored bridge model before any URL is loaded below.
        model = JsObjCModelStore.loadJsObjCModel(this);
        mHybWebView.setupWebView(model);
        mWebView = mHybWebView.getRefreshableView();

        try {
            // The URL joins the web root and the intent's webPath with a slash, for example root +
            // "/" + "page.html". If the intent has no extras, the exception is caught and printed
            // and no page loads.
            String url = HybPreferences.getWebRoot(this) + "/" + getIntent().getExtras().getString("webPath");
            mWebView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is released only after the base class has finished its own teardown.
        mHybWebView.destroyWebView();
        Logger.log("WebNormalActivity", "WebNormalActivity onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        // Results go to the base class first, then to the shared PermissionManager instance.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        /**权限管理*/
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // This calls the page's phoneAppReShow function each time the activity comes to the
        // foreground, including right after onCreate.
        mWebView.loadUrl("javascript:phoneAppReShow()");
    }
}
