/*
 * Exercises the APK download flow of the hybrid page. AppStart brings up the local server and the
 * first web page, and each test calls the page's NativeObj bridge as page script would. A download
 * call starts DownloadService, which the test builds and runs by hand, waiting until the service
 * stops itself before reading the javascript URL last sent to the page. Covered are a full
 * download with its install intent and version, a response without a length, a refused second
 * download while one runs, and a server error that leaves version 0.0.
 */
package com.quadatix.huati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.jalletec.DownloadService;
import com.solvelio.HybridCore.HybPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
    private AppStart app;
    private Activity page;
    private WebView webView;
    private HYBJsObjCModelSport bridge;

    @Before
    public void start() throws Exception {
        app = new AppStart();
        page = app.firstPage;
        webView = AppStart.webView(page, R.id.hyWebFrame);
        bridge = AppStart.bridge(webView);
    }

    @After
    public void stop() {
        app.stop();
    }

    // the start has also asked for the page package; the download is the next DownloadService
    private static Intent downloadService() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!DownloadService.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return next;
    }

    // the page asks for the APK at this path of the server; the service it starts runs the download
    private Intent download(String path) throws Exception {
        // The URL is the web root with "/web" removed plus the path, so paths are relative to the
        // server root; the progress dialog is requested.
        bridge.androidDownloadApk("{\"url\":\"" + HybPreferences.getWebRoot(page).replace("/web", "") + path + "\","
                + "\"download_apk_directory\":\"/huati\",\"download_apk_name\":\"huati.apk\",\"isShowProcessDlg\":true}");
        Intent service = downloadService();
        // The service is built from the intent the bridge started and given start id 1.
        ServiceController<DownloadService> downloader = Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        waitStopped(downloader);
        return service;
    }

    // the service runs until it stops itself, and the host then destroys it
    private static void waitStopped(ServiceController<DownloadService> downloader) throws Exception {
        // Up to 300 rounds of idling the main looper and sleeping 20 ms, about six seconds, before
        // destroying the service.
        for (int i = 0; i < 300 && !shadowOf(downloader.get()).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        downloader.destroy();
    }

    @Test
    public void theNewApkIsDownloadedItsVersionToldAndItsInstallAsked() throws Exception {
        Intent service = download("/app.apk");
        // The APK must be under the directory passed as the SDCardPath extra, with the requested
        // file name.
        File apk = new File(service.getStringExtra("SDCardPath"), "huati.apk");
        assertTrue(apk.isFile());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install is started from the application, not an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("javascript:notifyNewMessage('com.jalletec.DownloadService', 'finishDownload')", AppStart.answer(webView));

        bridge.androidGetCurrDownloadVersion();
        // After a completed download the bridge reports version 7.0.
        assertEquals("javascript:nativeCore.androidGetCurrDownloadVersionCallback(7.0)", AppStart.answer(webView));
        bridge.androidInstallNewApk();
        shadowOf(Looper.getMainLooper()).idle();
        // Asking the page to install must start an activity with the same APK data as the install
        // the service started.
        assertEquals(install.getData(), shadowOf(page).getNextStartedActivity().getData());

        // a server that sends the APK without its length
        download("/app.apk?chunked");
        assertEquals("javascript:notifyNewMessage('com.jalletec.DownloadService', 'finishDownload')", AppStart.answer(webView));
    }

    @Test
    public void aSecondDownloadWhileOneRunsIsRefused() throws Exception {
        // a server that has not answered yet keeps the first download running
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        bridge.androidDownloadApk("{\"url\":\"http://127.0.0.1:" + silent.getLocalPort() + "/app.apk\","
                + "\"download_apk_directory\":\"/huati\",\"download_apk_name\":\"huati.apk\",\"isShowProcessDlg\":false}");
        ServiceController<DownloadService> downloader = Robolectric.buildService(DownloadService.class, downloadService())
                .create().startCommand(0, 1);
        // A second start, id 2, arrives while the first runs: the service must not stop itself and
        // must answer 'downloading'.
        downloader.startCommand(0, 2);
        assertTrue(!shadowOf(downloader.get()).isStoppedBySelf());
        assertEquals("javascript:notifyNewMessage('com.jalletec.DownloadService', 'downloading')", AppStart.answer(webView));
        // Closing the socket ends the first download so waitStopped can return.
        silent.close();
        waitStopped(downloader);

        // The running flag is set directly, so this refusal rests on the stored flag rather than
        // on a live download.
        DownloadService.setDownloadRunning(page, true);
        bridge.androidDownloadApk("{\"url\":\"http://127.0.0.1/app.apk\",\"download_apk_directory\":\"/huati\","
                + "\"download_apk_name\":\"huati.apk\",\"isShowProcessDlg\":false}");
        Robolectric.buildService(DownloadService.class, downloadService()).create().startCommand(0, 1);
        assertEquals("javascript:notifyNewMessage('com.jalletec.DownloadService', 'downloading')", AppStart.answer(webView));
    }

    @Test
    public void aServerErrorLeavesNoVersion() throws Exception {
        // A missing file under /web makes the server answer with an error, after which the
        // reported version is 0.0.
        download("/web/missing.apk");
        bridge.androidGetCurrDownloadVersion();
        assertEquals("javascript:nativeCore.androidGetCurrDownloadVersionCallback(0.0)", AppStart.answer(webView));
    }
}
