/*
 * Drives the real start flow screen by screen and prints what it reaches instead of asserting
 * anything. Each screen that StartActivity asks for is built from the Intent it started and worked
 * as a user would. Its result code is then handed back with receiveResult, which moves
 * StartActivity on to its next request. The order is server address, then guide, then the first
 * web page. The next helper is the only wait between steps.
 */
package com.quadatix.huati;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;

import com.calroria.MainActivity;
import com.solvelio.CusWidget.ActionbarBack;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.InputServerIpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import appserver.AppServer;

/**
 * The start command (README): the host's part of starting the app on this machine. It starts the
 * server stand-in, runs the launcher, types 127.0.0.1 as the server, pages through the guide and
 * prints what the first screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).create();
        // The port is read from the created activity's resources. The server is started before the
        // first call to next polls.
        AppServer server = AppServer.start(start.get().getResources().getInteger(R.integer.server_port), "1");
        try {
            Intent asked = next(start.get());
            InputServerIpActivity setting = Robolectric.buildActivity(InputServerIpActivity.class, asked).setup().get();
            String[] address = {"127", "0", "0", "1"};
            int[] fields = {R.id.edIp0, R.id.edIp1, R.id.edIp2, R.id.edIp3};
            // Both arrays hold four entries in the same order, one per address part.
            for (int i = 0; i < 4; i++) {
                ((EditText) setting.findViewById(fields[i])).setText(address[i]);
            }
            // The print that follows shows what the click left in the server_ip preferences.
            setting.findViewById(R.id.button).performClick();
            System.out.println("server setting: " + setting.getSharedPreferences("server_ip", 0).getAll());
            // No data Intent is returned, only the setting screen's result code.
            shadowOf(start.get()).receiveResult(asked, shadowOf(setting).getResultCode(), null);

            asked = next(start.get());
            Activity guide = Robolectric.buildActivity(StartGuideActivity.class, asked).setup().get();
            ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
            System.out.println("guide pages: " + pager.getAdapter().getCount());
            // Jumping to the last index, count - 1 (2 for three pages), is what ends the guide, as
            // StartActivityTest also checks.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            shadowOf(start.get()).receiveResult(asked, shadowOf(guide).getResultCode(), null);

            Intent first = next(start.get());
            SportWebNormalActivity page = Robolectric.buildActivity(SportWebNormalActivity.class, first).create().get();
            WebView webView = (WebView) ((HyWebFrame) page.findViewById(R.id.hyWebFrame)).webView.getRefreshableView();
            System.out.println("web root: " + HybPreferences.getWebRoot(page));
            System.out.println("first page: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("title: " + ((ActionbarBack) page.findViewById(R.id.actionbar)).titleView.getText());
            System.out.println("bridge: " + shadowOf(webView).getJavascriptInterface("NativeObj").getClass().getName());
        } finally {
            // Stops the server even when a step throws, so the port is free for the next run.
            server.stop();
        }
    }

    @Test
    public void im() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Prints only the class of the first activity that MainActivity starts.
        System.out.println("IM module opens: " + next(main).getComponent().getClassName());
    }

    /**
     * Polls up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s. It returns
     * the first started Intent, or null if none came; peek leaves that Intent queued for the final
     * get.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(activity).getNextStartedActivity();
    }
}
