/*
 * Hosts an H5 page in a HybWebView and lets the page drive the native action bar and back key
 * through callbacks. onCreate finds the views and, when the "headPath" and "androidHeight" extras
 * are set, adds a head web frame. It then creates a JS bridge whose key-value commands return to
 * onEvent and loads the "url" extra. Bar clicks, pause, resume and the back key reach the page as
 * javascript: URLs that call nativeCore or phoneApp functions. If the page fails to load, a retry
 * image replaces the frame and reloads the same url.
 */
package com.solvelio.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.util.DensityUtil;
import com.util.Logger;
import com.util.PermissionManager;
import com.solvelio.AppResources;
import com.solvelio.CusWidget.ActionbarBack;
import com.solvelio.CusWidget.SildingFinishLayout;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybWebView;
import com.solvelio.HybridCore.HybridJsBridge;
import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.HybridCore.JsObjCModelStore;
import com.solvelio.callback.BooleanCallback;
import com.solvelio.callback.ErrorCallback;
import com.solvelio.callback.LifecycleCallback;
import com.solvelio.callback.PairCallback;
import com.solvelio.callback.StringCallback;
import com.solvelio.callback.VoidCallback;
import com.solvelio.media.UploadResultHandler;
import com.umeng.analytics.MobclickAgent;
import net.tsz.afinal.FinalBitmap;

/**
 * H5页面的WebView容器
 */
public class WebNormalActivity extends Activity implements BooleanCallback, StringCallback, LifecycleCallback, ErrorCallback, PairCallback {
    ActionbarBack actionBar;
    ViewGroup contentLayout;
    /**
     * Inner view of hybWebView, assigned in onCreate only after the bridge is set up; every
     * listener below loads its javascript: URLs into it.
     */
    protected WebView webView;
    protected HybWebView hybWebView;
    protected HybridJsBridge jsBridge;
    protected FinalBitmap imageLoader;
    /**
     * Stays null unless both head extras are valid, so onEvent, onPause, onResume and onDestroy
     * check it before use.
     */
    protected HyWebFrame headWebFrame;
    HyWebFrame webFrame;
    // failImageview
    private ImageView failImageView;

    /**
     * Shared by the back icon and the left text button; onMessage attaches it to whichever of the
     * two it shows.
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            webView.loadUrl("javascript:nativeCore.barLeftClick()");
        }
    };
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            webView.loadUrl("javascript:nativeCore.barRightClick()");
        }
    };

    /**
     * Attached only when onFinished receives a .png path for the second right icon.
     */
    private View.OnClickListener secRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            webView.loadUrl("javascript:nativeCore.setBarSecRightButtonCallback()");
        }
    };

    /**
     * False until onResult reports that the page handles the back key itself; onBackPressed
     * branches on it.
     */
    private boolean hasBackPressCallback = false;
    private Context context;

    /**
     * 设置布局XML
     */
    protected void setContentLayoutId(int resId) {
        setContentView(resId);
    }

    protected void initHeadWebFrame() {
        // Example: headPath "head.html" with androidHeight 50 gives a frame dpToPx(50) pixels tall
        // that loads webRoot + "/head.html"; a zero height or empty path skips the frame.
        String headPath = getIntent().getExtras().getString("headPath");
        int androidHeight = getIntent().getExtras().getInt("androidHeight");
        if (!TextUtils.isEmpty(headPath) && androidHeight > 0) {
            headWebFrame = new HyWebFrame(this);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(androidHeight));
            headWebFrame.setLayoutParams(layoutParams);
            // The head frame gets its own bridge, kept in this local rather than the jsBridge
            // field, so onDestroy's loading-dialog check covers only the main bridge.
            HybridJsBridge jsBridge = JsObjCModelStore.loadJsObjCModel(this);
            jsBridge.onJsCmdByKeyValue = this;
            headWebFrame.webView.setupWebViewWithCacheCheck(jsBridge, false);
            ((LinearLayout) contentLayout).addView(headWebFrame, 1);
            WebView webView = headWebFrame.webView.getRefreshableView();
            webView.loadUrl(HybPreferences.getWebRoot(this) + "/" + headPath);
        }
    }

    @Override
    public void onMessage(String message) {
        // A ".png" in the text selects an icon and anything else a text label. For example,
        // "img/back.png" loads webRoot + "/img/back.png" into the back icon and hides the text
        // button, while "Close" does the reverse.
        if (message.contains(".png")) {
            actionBar.backButton.setVisibility(View.VISIBLE);
            actionBar.leftButton.setVisibility(View.GONE);
            // 本地根目录加相对路径
            imageLoader.display(actionBar.backButton, HybPreferences.getWebRoot(this) + "/" + message);
            actionBar.backButton.setOnClickListener(leftClickListener);
        } else {
            actionBar.backButton.setVisibility(View.GONE);
            actionBar.leftButton.setVisibility(View.VISIBLE);
            actionBar.leftButton.setText(message);
            actionBar.leftButton.setOnClickListener(leftClickListener);
        }
    }

    @Override
    public void onEvent(String eventName, String value) {
        // The payload is a height in dp, converted to pixels. It applies only when a head frame
        // exists.
        if (eventName.equals("HYBJsObjCModel_resetHeadWebHeight") && headWebFrame != null) {
            // Throws NumberFormatException if the value is not an integer. Example: "80" resizes
            // the head frame to dpToPx(80) pixels at full width.
            int heightDp = Integer.parseInt(value);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(heightDp));
            headWebFrame.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onResult(boolean hasCallback) {
        hasBackPressCallback = hasCallback;
    }

    /**
     * Empty hook for subclasses, called on load failure before the frame is hidden and the retry
     * image shown.
     */
    protected void onWebLoadFailed() {

    }

    @Override
    public void onError(String title) {
        // The title view also gets a click listener that calls nativeCore.titleClick in the page.
        actionBar.setTitle(title);
        actionBar.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:nativeCore.titleClick()");
            }
        });
    }

    protected void initJsBridge() {
        jsBridge = JsObjCModelStore.loadJsObjCModel(this);
        jsBridge.onJsCmdByKeyValue = this;
        hybWebView.setupWebView(jsBridge);
    }

    @Override
    public void onStarted(String message) {
        // Same .png rule as onMessage, but for the right slot: an icon or a text button, both
        // wired to barRightClick.
        if (message.contains(".png")) {
            actionBar.rightIconView.setVisibility(View.VISIBLE);
            imageLoader.display(actionBar.rightIconView, HybPreferences.getWebRoot(this) + "/" + message);
            actionBar.rightIconView.setOnClickListener(rightClickListener);
        } else {
            actionBar.rightButton.setVisibility(View.VISIBLE);
            actionBar.rightButton.setText(message);
            actionBar.rightButton.setOnClickListener(rightClickListener);
        }
    }

    @Override
    public void onFinished(String message) {
        // The second right slot supports only icons; any non-.png text hides it.
        if (message.contains(".png")) {
            actionBar.rightSecondIconView.setVisibility(View.VISIBLE);
            imageLoader.display(actionBar.rightSecondIconView, HybPreferences.getWebRoot(this) + "/" + message);
            actionBar.rightSecondIconView.setOnClickListener(secRightClickListener);
        } else {
            actionBar.rightSecondIconView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload handler gets the first chance at every result; when it consumes one, nothing
        // below runs.
        if (new UploadResultHandler(this, webFrame).handle(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // Only an OK result with data reaches here. Code 4660 passes its RETURN_RESULT
                // extra to the page's close callback, and any other code shows a toast naming it.
                if (requestCode == 4660) {
                    String param = data.getExtras().getString("RETURN_RESULT");
                    hybWebView.callCloseCallback(param);
                } else {
                    Toast.makeText(this, "未知返回=" + requestCode, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        if (hasBackPressCallback) {
            // The page decides what back means, so the activity stays open unless the script
            // closes it.
            webView.loadUrl("javascript:nativeCore.androidBackPressCallback()");  //android物理返回键交给页面处理
        } else {
            super.onBackPressed();
            // The transition is overridden only when the activity really finishes.
            overridePendingTransition(
                    AppResources.AnimRes.back_left_in,
                    AppResources.AnimRes.back_right_out
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.setSessionContinueMillis(1000);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_DUM_NORMAL);
        setContentLayoutId(AppResources.LayoutRes.activity_web_normal);
        context = this;
        // Shared by the bar's icon setters above to load local images.
        imageLoader = FinalBitmap.create(this);    // Image Loader
        SildingFinishLayout mySildingFinishLayout = (SildingFinishLayout) findViewById(AppResources.IdRes.sildingFinishLayout);
        mySildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {
            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        actionBar = (ActionbarBack) findViewById(AppResources.IdRes.actionbar);
        contentLayout = (ViewGroup) findViewById(AppResources.IdRes.lyContent);
        webFrame = (HyWebFrame) findViewById(AppResources.IdRes.hyWebFrame);
        failImageView = (ImageView) findViewById(AppResources.IdRes.ivFailLoad);
        hybWebView = webFrame.webView;
        // Must run after contentLayout is found. It also runs before initJsBridge, so the head
        // frame is inserted before the main bridge exists.
        initHeadWebFrame();
        initJsBridge();
        hybWebView.setProgressListener(actionBar);
        hybWebView.setBarRightButtonSettingListener(this);
        hybWebView.setBarLeftButtonSettingListener(this);
        hybWebView.setBarTitleButtonSettingListener(this);
        hybWebView.setAndroidBackPress(this);
        // Must follow initJsBridge and come before the failure listener and the first loadUrl,
        // because both use this field.
        webView = hybWebView.getRefreshableView();
        hybWebView.setOnLoadUrlFailListener(new HybWebView.OnLoadUrlFailListener() {
            @Override
            public void onLoadUrlFail() {
                onWebLoadFailed();
                // The frame is hidden rather than removed, so a later reload can show it again.
                webFrame.setVisibility(View.GONE);
                failImageView.setVisibility(View.VISIBLE);
                failImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // reload
                        failImageView.setVisibility(View.GONE);
                        // Visibility is restored only on a finished load while the retry image is
                        // still hidden. If the reload fails again, onLoadUrlFail shows the image
                        // and the frame stays hidden.
                        hybWebView.setWebLoadFinishListener(new VoidCallback() {
                            @Override
                            public void onDone() {
                                if (failImageView.getVisibility() == View.GONE) {
                                    webFrame.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // Reloads the original "url" extra, not the URL that failed inside the
                        // page.
                        webView.loadUrl(getIntent().getExtras().getString("url"));
                    }
                });
            }
        });
        Logger.log("loadUrl", "loadUrl=" + getIntent().getExtras().getString("url"));
        webView.loadUrl(getIntent().getExtras().getString("url"));
        String title = getIntent().getExtras().getString("title");
        actionBar.setTitle(title);
        // The title is set even when empty, but a null or empty title hides the whole action bar,
        // including its buttons.
        if (title == null || title.equals("")) {
            actionBar.setVisibility(View.GONE);
        }
        mySildingFinishLayout.touchDisabled = true;
        // Defaults to 0 when the extra is absent and is passed unchanged to the window's soft
        // input mode.
        int mode = getIntent().getExtras().getInt("inputMode", 0);
        getWindow().setSoftInputMode(mode);
        boolean isHideBack = getIntent().getExtras().getBoolean("isHideBack", false);
        // INVISIBLE keeps the back button's space in the bar layout, unlike GONE.
        if (isHideBack)
            actionBar.backButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The head frame is torn down before the main view, and then the main bridge's loading
        // dialog is dismissed if it is still showing.
        if (headWebFrame != null) {
            headWebFrame.webView.destroyWebView();
        }
        hybWebView.destroyWebView();
        if (jsBridge.webOtherLoading != null && jsBridge.webOtherLoading.isShowing()) {
            jsBridge.webOtherLoading.dismiss();
        }
        Logger.log("WebNormalActivity", "WebNormalActivity onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Both pages, head and main, receive phoneAppHide so each can react to the app going to
        // the background.
        if (headWebFrame != null) {
            WebView webView = headWebFrame.webView.getRefreshableView();
            webView.loadUrl("javascript:phoneAppHide()");
        }
        webView.loadUrl("javascript:phoneAppHide()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the PermissionManager singleton, which matches them to its
        // pending requests.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Mirrors onPause: both pages receive phoneAppReShow on every resume, including the first
        // one after onCreate.
        if (headWebFrame != null) {
            WebView webView = headWebFrame.webView.getRefreshableView();
            webView.loadUrl("javascript:phoneAppReShow()");
        }
        webView.loadUrl("javascript:phoneAppReShow()");
    }
}
