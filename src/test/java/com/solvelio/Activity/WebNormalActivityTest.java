package com.solvelio.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.solvelio.HybridCore.HybridJsBridge;
import com.solvelio.HybridCore.JsObjCModelStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebNormalActivityTest {

    @Test
    public void opensThePageWithItsTitleAndBridge() {
        JsObjCModelStore.saveJsObjCModel(RuntimeEnvironment.getApplication(), HybridJsBridge.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebNormalActivity.class)
                .putExtra("url", "http://127.0.0.1/web/index.html")
                .putExtra("title", "Home");

        WebNormalActivity activity = Robolectric.buildActivity(WebNormalActivity.class, intent).create().get();

        WebView webView = (WebView) activity.hybWebView.getRefreshableView();
        assertEquals("http://127.0.0.1/web/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("NativeObj") instanceof HybridJsBridge);
        assertEquals("Home", activity.actionBar.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.actionBar.getVisibility());
    }
}
