/*
 * Robolectric tests that run StartActivity with and without a local AppServer and check where it
 * hands over: the Intent it starts, the web root kept in HybPreferences, the HybService it starts,
 * and what a SportWebNormalActivity built from that Intent loads. The start helper seeds the saved
 * server address and the guided flag, builds the activity and polls until it starts something.
 * Most tests follow the same order: start a server if needed, call start, then inspect. A server
 * kept in the field is stopped after every test, whether it passed or failed.
 */
package com.quadatix.huati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybService;
import com.solvelio.HybridCore.HybridLoader;
import com.solvelio.HybridCore.HyWebFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read from the app's own resources, so the test server and the asserted URLs use the same
     * port the app's resources give.
     */
    private final int port = app.getResources().getInteger(R.integer.server_port);
    /**
     * Null in tests that start no server, which is why stopServer checks it.
     */
    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private Intent start() throws InterruptedException {
        app.getSharedPreferences("server_ip", 0).edit().putString("edIp0", "127").putString("edIp1", "0")
                .putString("edIp2", "0").putString("edIp3", "1").commit();
        app.getSharedPreferences("start", 0).edit().putBoolean("guided", true).commit();
        Activity start = Robolectric.buildActivity(StartActivity.class).create().get();
        // peek leaves the Intent queued, so the get after the loop still returns it. The sleep
        // gives work off the main thread time to post back.
        for (int i = 0; i < 500 && shadowOf(start).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void theFirstPageOpensWithTheSportBridgeOnTheServersPages() throws Exception {
        server = AppServer.start(port, "1");
        Intent first = start();

        String webRoot = "http://127.0.0.1:" + port + "/web";
        assertEquals(webRoot, HybPreferences.getWebRoot(app));
        assertEquals(webRoot + "/index.html", first.getStringExtra("url"));
        assertEquals(HybService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getComponent().getClassName());
        SportWebNormalActivity page = Robolectric.buildActivity(SportWebNormalActivity.class, first).create().get();
        // HyWebFrame's webView field wraps the WebView whose loads the shadow records;
        // getRefreshableView reaches that inner view.
        WebView webView = (WebView) ((HyWebFrame) page.findViewById(R.id.hyWebFrame)).webView.getRefreshableView();
        assertEquals(webRoot + "/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("NativeObj") instanceof HYBJsObjCModelSport);
    }

    @Test
    public void theFirstStartsGuideHandsOnAtItsLastPage() throws Exception {
        // Only one address part is set and guided is left unset, so the start asks for the guide
        // with startActivityForResult. No server is needed for this.
        app.getSharedPreferences("server_ip", 0).edit().putString("edIp0", "127").commit();
        Activity start = Robolectric.buildActivity(StartActivity.class).create().get();
        Intent asked = shadowOf(start).getNextStartedActivityForResult().intent;
        Activity guide = Robolectric.buildActivity(StartGuideActivity.class, asked).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertTrue(guide.isFinishing());

        // a guide of one page is at its last page at once
        asked.putExtra("guideList", "[" + R.drawable.guide_1 + "]");
        assertTrue(Robolectric.buildActivity(StartGuideActivity.class, asked).setup().get().isFinishing());
    }

    @Test
    public void withoutTheServerTheStartUsesTheSavedConfigOrSaysItCannot() throws Exception {
        // With no server, nothing starts within the polling time, so start returns null and an
        // alert is shown instead.
        assertNull(start());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // A saved data_init_html lets the start go on without the server; the saved page is joined
        // to the local root.
        app.getSharedPreferences("huati_style_configs", 0).edit().putString("data_init_html", "index.html").commit();
        assertEquals("http://127.0.0.1:" + port + "/web/index.html", start().getStringExtra("url"));
    }

    @Test
    public void aNewerPackageIsDownloadedAndTheNextStartUsesIt() throws Exception {
        // The server is started with "2" here and with "1" in the first test. In this run the
        // start requests a HybService whose Intent carries the download paths.
        server = AppServer.start(port, "2");
        start();
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run started services by itself, so the service is built and run by
        // hand; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(HybService.class, update).create().startCommand(0, 1);
        File version = new File(update.getStringExtra("sdVersionFilePath"));
        // Waits up to 300 × 100 ms = 30 s. The test takes the version file's appearance as the
        // download being done.
        for (int i = 0; i < 300 && !version.exists(); i++) {
            Thread.sleep(100);
        }

        String upZip = update.getStringExtra("sdUpZipPath");
        String local = "file://" + upZip + "web";
        assertTrue(new File(upZip, "package.txt").exists());
        // with the unzipped folder gone, the next start unzips the kept package again; the one after uses the folder
        HybridLoader.getInstance().deleteRecursive(new File(upZip));
        assertEquals(local + "/index.html", start().getStringExtra("url"));
        assertTrue(new File(upZip, "package.txt").exists());
        assertEquals(local + "/index.html", start().getStringExtra("url"));
        assertEquals(local, HybPreferences.getWebRoot(app));
    }
}
