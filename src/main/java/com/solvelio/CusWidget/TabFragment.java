/*
 * Hosts one hybrid web page in a tab: an action bar styled from shared preferences above a
 * HybWebView whose JavaScript bridge can set the bar's left, title, right and second right
 * controls. onCreateView inflates the root view, and onActivityCreated then styles the bar, wires
 * the web view and its listeners, shows a tap-to-retry image when loading fails, and loads the
 * url. setPageParams and setViewCallback have to run before onActivityCreated, since it reads the
 * url, the hide flag, the title and the callback. Bar taps go back to the page as javascript: URLs
 * calling nativeCore functions.
 */
package com.solvelio.CusWidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.util.PermissionManager;
import com.solvelio.AppResources;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybWebView;
import com.solvelio.HybridCore.HybridJsBridge;
import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.HybridCore.JsObjCModelStore;
import com.solvelio.callback.ErrorCallback;
import com.solvelio.callback.LifecycleCallback;
import com.solvelio.callback.StringCallback;
import com.solvelio.callback.VoidCallback;

import net.tsz.afinal.FinalBitmap;

public class TabFragment extends Fragment implements StringCallback, LifecycleCallback, ErrorCallback {

    private View rootView;
    private HybWebView webView;
    private String url;
    private boolean hideActionBar;
    private String title;
    /**
     * Public so the host can reach the bridge loaded from JsObjCModelStore; null until
     * onActivityCreated.
     */
    public HybridJsBridge jsBridge;
    private ActionbarTitle actionBar;
    private ImageView failImage;
    private HyWebFrame webFrame;
    private ViewCallback viewCallback;
    private FinalBitmap imageLoader;

    /**
     * Each bar listener runs its nativeCore function in the page by loading a javascript: URL, and
     * does nothing while the web view or its inner view is missing.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (webView != null && webView.getRefreshableView() != null) {
                webView.getRefreshableView().loadUrl("javascript:" + "nativeCore.barRightClick()");
            }
        }
    };

    private View.OnClickListener secRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (webView != null && webView.getRefreshableView() != null) {
                webView.getRefreshableView().loadUrl("javascript:" + "nativeCore.setBarSecRightButtonCallback()");
            }
        }
    };

    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (webView != null && webView.getRefreshableView() != null) {
                webView.getRefreshableView().loadUrl("javascript:" + "nativeCore.barLeftClick()");
            }
        }
    };

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageLoader = FinalBitmap.create(getActivity());
        actionBar = (ActionbarTitle) rootView.findViewById(AppResources.IdRes.actionbar);
        failImage = (ImageView) rootView.findViewById(AppResources.IdRes.ivFailLoad);

        if (hideActionBar) {
            actionBar.setVisibility(View.GONE);
        } else {
            // Stored colors are ORed with 0xFF000000 to force full opacity: a stored 0x00C52627 is
            // drawn as 0xFFC52627. Missing keys fall back to the defaults given here.
            SharedPreferences pref = getActivity().getSharedPreferences("huati_style_configs", Context.MODE_PRIVATE);
            actionBar.setBackgroundColor(pref.getInt("navigation_bar_background_color", 0xFFC52627) | 0xFF000000);

            int titleSize = pref.getInt("title_font_size_android", 20);
            int rightBtnSize = pref.getInt("right_btn_font_size_android", 12);

            int titleColor = pref.getInt("title_font_color", Color.WHITE);
            int rightColor = pref.getInt("right_btn_font_color", Color.WHITE);
            titleColor |= 0xff000000;
            rightColor |= 0xff000000;

            // setTextSize takes these numbers as scaled pixels, so the defaults mean 20sp for the
            // title and 12sp for the right button.
            actionBar.titleView.setTextSize(titleSize);
            actionBar.rightButton.setTextSize(rightBtnSize);

            actionBar.titleView.setTextColor(titleColor);
            actionBar.rightButton.setTextColor(rightColor);

            actionBar.titleView.setText(title);
        }

        webFrame = (HyWebFrame) rootView.findViewById(AppResources.IdRes.hyWebFrame);
        webView = webFrame.webView;
        jsBridge = JsObjCModelStore.loadJsObjCModel(getActivity());
        webView.setupWebView(jsBridge);
        // The fragment registers itself for the page's bar button settings; the callback methods
        // below apply them to the action bar.
        webView.setBarRightButtonSettingListener(this);
        webView.setBarLeftButtonSettingListener(this);
        webView.setBarTitleButtonSettingListener(this);
        // A failed load swaps the web frame for the fail image; tapping that image hides it and
        // reloads the same url.
        webView.setOnLoadUrlFailListener(new HybWebView.OnLoadUrlFailListener() {
            @Override
            public void onLoadUrlFail() {
                webFrame.setVisibility(View.GONE);
                failImage.setVisibility(View.VISIBLE);
                failImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failImage.setVisibility(View.GONE);
                        // The finish listener restores the frame only while the fail image is
                        // still hidden, so the frame does not reappear over a new failure that has
                        // shown the image again.
                        webView.setWebLoadFinishListener(new VoidCallback() {
                            @Override
                            public void onDone() {
                                if (failImage.getVisibility() == View.GONE) {
                                    webFrame.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        webView.getRefreshableView().loadUrl(url);
                    }
                });
            }
        });
        // The view callback runs after all views are wired and before the first load starts.
        if (viewCallback != null) {
            viewCallback.onViewCreated(rootView);
        }
        Log.e("loadUrl", "loadUrl=" + url);
        webView.getRefreshableView().loadUrl(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_tab, container, false);
        return rootView;
    }

    public void setPageParams(String url, boolean hideActionBar, String title) {
        this.url = url;
        this.hideActionBar = hideActionBar;
        this.title = title;
    }

    /**
     * Forwards a result to the page's close callback; webView is set only once onActivityCreated
     * has run.
     */
    public void handleReturnResult(String returnResult) {
        webView.callCloseCallback(returnResult);
    }

    /**
     * Sets the left bar control: a value containing ".png" is loaded as an image from the web
     * root, so "img/back.png" becomes webRoot + "/img/back.png"; any other value is shown as
     * button text. Either way only one of the two left views stays visible.
     */
    @Override
    public void onMessage(String left) {
        if (left.contains(".png")) {
            actionBar.leftButton.setVisibility(View.GONE);
            actionBar.leftImageButton.setVisibility(View.VISIBLE);
            imageLoader.display(actionBar.leftImageButton, HybPreferences.getWebRoot(getActivity()) + "/" + left);
            actionBar.leftImageButton.setOnClickListener(leftClickListener);
        } else {
            actionBar.leftImageButton.setVisibility(View.GONE);
            actionBar.leftButton.setVisibility(View.VISIBLE);
            actionBar.leftButton.setText(left);
            actionBar.leftButton.setOnClickListener(leftClickListener);
        }
    }

    @Override
    public void onError(String title) {
        actionBar.titleView.setText(title);
        actionBar.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.getRefreshableView() != null) {
                    webView.getRefreshableView().loadUrl("javascript:" + "nativeCore.titleClick()");
                }
            }
        });
    }

    @Override
    public void onStarted(String right) {
        if (right.contains(".png")) {
            actionBar.rightButton.setVisibility(View.GONE);
            actionBar.rightIconView.setVisibility(View.VISIBLE);
            imageLoader.display(actionBar.rightIconView, HybPreferences.getWebRoot(getActivity()) + "/" + right);
            actionBar.rightIconView.setOnClickListener(rightClickListener);
        } else {
            actionBar.rightIconView.setVisibility(View.GONE);
            actionBar.rightButton.setVisibility(View.VISIBLE);
            actionBar.rightButton.setText(right);
            actionBar.rightButton.setOnClickListener(rightClickListener);
        }
    }

    @Override
    public void onFinished(String param) {
        if (param.contains(".png")) {
            actionBar.rightSecondIconView.setVisibility(View.VISIBLE);
            imageLoader.display(actionBar.rightSecondIconView, HybPreferences.getWebRoot(getActivity()) + "/" + param);
            actionBar.rightSecondIconView.setOnClickListener(secRightClickListener);
        } else {
            actionBar.rightSecondIconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroyWebView();
    }

    /**
     * Loads any URL into the inner web view, javascript: commands included, and ignores the call
     * before the web view exists.
     */
    public void loadUrl(String javascriptCommand) {
        if (webView != null && webView.getRefreshableView() != null) {
            webView.getRefreshableView().loadUrl(javascriptCommand);
        }
    }

    // Handed on by TabMainActivity: the support Fragment of r7 gets no permission results itself.
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public interface ViewCallback {
        void onViewCreated(View rootView);
    }
}
