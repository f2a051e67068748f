/*
 * WebView that draws a thin horizontal progress bar as its own child view, shows it while a page
 * loads and hides it at 100 percent. The chrome client feeds progress to the bar, onScrollChanged
 * moves the bar to the current scroll offset so it stays at the visible top, and the view client
 * loads each followed link in this same view.
 */
package com.solvelio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带有顶端进度条的webview
 */
public class ProgressWebView extends WebView{
    private ProgressBar progressBar;
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
        // Absolute layout params place the bar full width and 10 pixels high at x 0, y 0 inside
        // the web content.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                10, 0, 0));
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
        setWebViewClient(new WebViewClient(){
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true after loading here keeps navigation inside this view rather than
                // handing the URL elsewhere.
                view.loadUrl(url);
                return true;
            }
        });
    }
    /**
     * 滚动时改变进度条的位置
     */
    @Override protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // The bar sits in content coordinates, so it follows the scroll: scrolled to t 400, it is
        // placed at y 400, the top of what is on screen.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
    public class ProgressChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again if hidden and sets its
            // progress, so a new page load brings it back.
            if (newProgress ==100)
            {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
