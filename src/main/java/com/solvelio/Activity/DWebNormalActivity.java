/*
 * Adds a header web page above the main web content and keeps the main web frame inset by a header
 * and a bottom height. initHeadWebFrame reads headPath, headHeight and bottomHeight from the
 * intent, loads the header page with a JS bridge that reports back to this activity, and applies
 * the margins. Pages can later change either height through onEvent, which stores the new value
 * and applies the margins again.
 */
package com.solvelio.Activity;

import android.view.ViewGroup;

import com.util.DensityUtil;
import com.solvelio.AppResources;
import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybridJsBridge;
import com.solvelio.HybridCore.JsObjCModelStore;

public class DWebNormalActivity extends WebNormalActivity {

    //头webview大小
    private int headHeight =0;
    /**
     * Both heights are in dp and are turned into pixels only when margins are applied.
     */
    private int bottomHeight =0;

    /**
     * 根据headHeight,bottomHeight更改内容区域大小
     */
    private void applyWebMargins() {
        ViewGroup.LayoutParams rawLayoutParams =    webFrame.getLayoutParams();
        // If the frame's layout params do not support margins, the heights are kept but have no
        // visible effect.
        if(rawLayoutParams instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)rawLayoutParams;
            // DensityUtil converts the dp heights to pixels, and the truncated results become the
            // top and bottom margins; left and right stay 0.
            marginLayoutParams.setMargins(0,(int)DensityUtil.dpToPx(headHeight),0,(int)DensityUtil.dpToPx(bottomHeight));
            webFrame.requestLayout();
        }
    }

    @Override
    protected void setContentLayoutId(int id) {
        // The id argument is ignored; this subclass always uses its own layout, which holds both
        // the header and the content frames.
        setContentView(AppResources.LayoutRes.activity_d_web_normal);
    }

    @Override
    protected void initHeadWebFrame() {
        //初始化head
        String headPath = getIntent().getExtras().getString("headPath");
        // getInt yields 0 for a missing height, which leaves no inset on that side.
        headHeight =getIntent().getExtras().getInt("headHeight");
        bottomHeight =getIntent().getExtras().getInt("bottomHeight");
        headWebFrame = (HyWebFrame)findViewById(AppResources.IdRes.hyHeadWebFrame);
        HybridJsBridge jsBridge =  JsObjCModelStore.loadJsObjCModel(this);
        jsBridge.onJsCmdByKeyValue = this;//头的js交互也统一监听到此页面
        headWebFrame.webView.setupWebViewWithCacheCheck(jsBridge,false);
        // The header page path is resolved against the same web root as other pages.
        headWebFrame.webView.getRefreshableView().loadUrl(HybPreferences.getWebRoot(this) + "/" + headPath);
        //改变内容区域大小
        applyWebMargins();
    }

    @Override
    public void onEvent(String event, String value) {
        // The value must be a decimal integer in dp, or parseInt throws; events other than these
        // two are ignored here.
        if(event.equals("HYBJsObjCModel_resetHeadWebHeight")){
            headHeight = Integer.parseInt(value);
            applyWebMargins();
        }else if(event.equals("HYBJsObjCModel_resetBottomWebHeight")){
            bottomHeight = Integer.parseInt(value);
            applyWebMargins();
        }
    }
}
