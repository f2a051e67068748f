package com.quadatix.huati;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.solvelio.HybridCore.HyWebFrame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import appserver.AppServer;

/**
 * The app started as a user would find it: the server stand-in on 127.0.0.1, the setting saved,
 * the launcher run, and the first page it opened. Pages are played through their NativeObj.
 */
public class AppStart {
    public final AppServer server;
    public final ActivityController<SportWebNormalActivity> firstScreen;
    public final SportWebNormalActivity firstPage;

    public AppStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server listens on the port the app itself is configured with.
        server = AppServer.start(app.getResources().getInteger(R.integer.server_port), "1");
        app.getSharedPreferences("server_ip", 0).edit().putString("edIp0", "127").putString("edIp1", "0")
                .putString("edIp2", "0").putString("edIp3", "1").commit();
        // The launcher runs with "guided" already true.
        app.getSharedPreferences("start", 0).edit().putBoolean("guided", true).commit();
        // The page screen is built from the intent the launcher started, so it gets the same
        // extras.
        firstScreen = Robolectric.buildActivity(SportWebNormalActivity.class,
                started(Robolectric.buildActivity(StartActivity.class).create().get())).setup();
        firstPage = firstScreen.get();
    }

    public void stop() {
        server.stop();
    }

    /**
     * The next activity the given one started, waiting for it while the main looper runs.
     */
    public static Intent started(Activity activity) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds; peek leaves the intent in place until it
        // is taken below.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    public static WebView webView(Activity activity, int frameId) {
        return webView(activity.getWindow().getDecorView(), frameId);
    }

    public static WebView webView(View view, int frameId) {
        // The WebView sits inside the frame's refreshable view.
        return (WebView) ((HyWebFrame) view.findViewById(frameId)).webView.getRefreshableView();
    }

    public static HYBJsObjCModelSport bridge(WebView webView) {
        // The bridge is the object the page calls as NativeObj.
        return (HYBJsObjCModelSport) shadowOf(webView).getJavascriptInterface("NativeObj");
    }

    /**
     * What the page was last told, once the main looper has run.
     */
    public static String answer(WebView webView) {
        // Replies to the page are posted to the main looper, so it is idled before reading the
        // last loaded URL.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }
}
