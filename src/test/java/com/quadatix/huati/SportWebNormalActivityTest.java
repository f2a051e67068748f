package com.quadatix.huati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.HybridCore.JsObjCModelStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SportWebNormalActivityTest {

    @Test
    public void opensThePageWithTheSportBridge() {
        JsObjCModelStore.saveJsObjCModel(RuntimeEnvironment.getApplication(), HYBJsObjCModelSport.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportWebNormalActivity.class)
                .putExtra("url", "http://127.0.0.1/web/sport.html").putExtra("title", "Sport");

        SportWebNormalActivity activity = Robolectric.buildActivity(SportWebNormalActivity.class, intent).create().get();

        WebView webView = (WebView) ((HyWebFrame) activity.findViewById(R.id.hyWebFrame)).webView.getRefreshableView();
        assertEquals("http://127.0.0.1/web/sport.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("NativeObj") instanceof HYBJsObjCModelSport);
    }
}
