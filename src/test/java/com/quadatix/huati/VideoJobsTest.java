/*
 * Covers video playback at three levels: the video page opened from the first web page's
 * JavaScript bridge, the UVideoView player on its own, and the play report that DataModelHttpApi
 * sends. Playback runs on Robolectric's ShadowMediaPlayer. The media helper registers a URL's
 * duration before a test plays it, and the one URL left unregistered, missing.mp4, ends in an
 * error. The main looper is idled after each step so that posted prepare and start work runs
 * before the asserts.
 */
package com.quadatix.huati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.selvalio.ucommon.report.DataModelHttpApi;
import com.selvalio.uvod.UMediaPlayer;
import com.selvalio.uvod.UPlayerStateListener;
import com.selvalio.uvod.example.VideoWebViewActivity;
import com.selvalio.uvod.widget.UVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * MediaInfo takes the duration in ms and a preparation delay; the delay here is 0, so no extra
     * wait is added.
     */
    private static void media(String url, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    @Test
    public void theVideoPagePlaysPausesWithItsScreenAndNeedsThePermission() throws Exception {
        AppStart app = new AppStart();
        try {
            // openVideoWeb is called on the bridge object directly, as page script would call it
            // through the interface.
            HYBJsObjCModelSport bridge = AppStart.bridge(AppStart.webView(app.firstPage, R.id.hyWebFrame));
            // The same JSON is sent twice, once before and once after the storage permission is
            // granted.
            String json = "{\"videoUrl\":\"http://127.0.0.1/v.mp4\",\"webPath\":\"video.html\"}";
            bridge.openVideoWeb(json);
            shadowOf(Looper.getMainLooper()).idle();
            // Without WRITE_EXTERNAL_STORAGE the bridge asks for it. The check that follows allows
            // no start, a start without a component, or a start of another class, as long as no
            // video page opens.
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(app.firstPage).getLastRequestedPermission().requestedPermissions[0]);
            Intent asked = shadowOf(app.firstPage).getNextStartedActivity();
            assertTrue(asked == null || asked.getComponent() == null
                    || !VideoWebViewActivity.class.getName().equals(asked.getComponent().getClassName()));

            // Granted on the application, so the second openVideoWeb call goes ahead.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Registered just before the video page plays it; 60000 ms is the duration.
            media("http://127.0.0.1/v.mp4", 60000);
            bridge.openVideoWeb(json);
            // setup runs create, start and resume, so playback begins on the idle below.
            ActivityController<VideoWebViewActivity> screen = Robolectric.buildActivity(VideoWebViewActivity.class,
                    AppStart.started(app.firstPage)).setup();
            shadowOf(Looper.getMainLooper()).idle();
            UVideoView video = (UVideoView) screen.get().findViewById(R.id.video_view);
            WebView page = AppStart.webView(screen.get(), R.id.hyWebFrame);
            assertTrue(video.isPlaying());
            assertEquals("javascript:phoneAppReShow()", shadowOf(page).getLastLoadedUrl());

            // Playback follows the activity: pause stops it, and resume restarts it once the
            // looper runs the posted work.
            screen.pause();
            assertTrue(!video.isPlaying());
            screen.resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(video.isPlaying());
            // The configuration is copied before its orientation is set, so the change differs
            // from the current one only in orientation.
            Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            screen.configurationChange(landscape);
            assertEquals(View.VISIBLE, screen.get().findViewById(R.id.video_main_view).getVisibility());
            screen.pause().stop().destroy();
            // After destroy the player is out of its playback state, not just paused.
            assertTrue(!video.isInPlaybackState());
        } finally {
            app.stop();
        }
    }

    @Test
    public void thePlayerRunsItsControlsAndReportsItsStatesAndErrors() {
        // A plain Activity hosts the player, so no app screen code runs in this test.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UVideoView video = new UVideoView(screen);
        screen.setContentView(video);
        // Collects events from three kinds of listener at once. The prepare and error callbacks
        // add fixed words, the state listener adds the names of states and errors, and info events
        // are dropped.
        final List<String> events = new ArrayList<String>();
        video.setOnPreparedListener(new UMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(UMediaPlayer mp) {
                events.add("prepared");
            }
        });
        video.setOnErrorListener(new UMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(UMediaPlayer mp, int what, int extra) {
                events.add("error");
                // Returning true marks the error as handled.
                return true;
            }
        });
        video.setOnPlayerStateListener(new UPlayerStateListener() {
            @Override
            public void onPlayerStateChanged(State state, int extra1, Object extra2) {
                events.add(state.name());
            }

            @Override
            public void onPlayerError(Error error, int extra, Object extra2) {
                events.add(error.name());
            }

            @Override
            public void onPlayerInfo(Info info, int extra, Object extra2) {
            }
        });
        media("http://127.0.0.1/m.mp4", 90000);
        // The second argument is the start position, 30000 ms into the 90000 ms media, which
        // getCurrentPosition reports once prepared.
        video.setVideoPath("http://127.0.0.1/m.mp4", 30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("prepared"));
        assertEquals(30000, video.getCurrentPosition());
        assertEquals(90000, video.getDuration());
        assertTrue(video.isPlaying());
        video.pause();
        assertTrue(!video.isPlaying());
        // The test pins these values: the first toggle gives 1, and applyAspectRatio gives back
        // its argument, 5.
        assertEquals(1, video.toggleAspectRatio());
        assertEquals(5, video.applyAspectRatio(5));
        // containsAll checks only that each state is present, not the order the states came in.
        assertTrue(events.containsAll(java.util.Arrays.asList("PREPARING", "PREPARED", "START", "PAUSE")));

        // This URL has no registered media info, so preparing fails. Both the state listener's
        // IOERROR and the error callback fire, and the player leaves its playback state.
        video.setVideoPath("http://127.0.0.1/missing.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("IOERROR"));
        assertTrue(events.contains("error"));
        assertTrue(!video.isInPlaybackState());
    }

    @Test
    public void aPlayReportReachesTheReportServer() throws Exception {
        // Uses the fixed port 8080, not the app's server_port; reports() gives the query string of
        // each report the server received.
        AppServer reports = AppServer.start(8080, "1");
        try {
            DataModelHttpApi api = DataModelHttpApi.getInstance();
            api.reportStep120("http://127.0.0.1/videos/clip.mp4", "1", "2", "3", "9", "sh", "cm", 1,
                    DataModelHttpApi.network(RuntimeEnvironment.getApplication()));
            // Checked right after the call with no wait, so the report must reach the server
            // before reportStep120 returns.
            assertEquals(1, reports.reports().size());
            String query = reports.reports().get(0);
            // vid is the URL's path percent-encoded, "/videos/clip.mp4" giving
            // "%2Fvideos%2Fclip.mp4", host is its host, and vurl is the whole URL encoded. Each
            // assert message is the query, so a failure shows it.
            assertTrue(query, query.startsWith("vid=%2Fvideos%2Fclip.mp4&host=127.0.0.1&step=120&"));
            assertTrue(query, query.contains("&format=1&"));
            assertTrue(query, query.contains("&vurl=http%3A%2F%2F127.0.0.1%2Fvideos%2Fclip.mp4&"));
        } finally {
            reports.stop();
        }
    }
}
