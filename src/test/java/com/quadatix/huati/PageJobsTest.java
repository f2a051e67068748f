/*
 * Robolectric tests that drive the JavaScript bridge of the first page's web view and check what
 * the native side does in reply. They check which activities it starts and with which extras,
 * flags and request codes, and what it loads back into a page as javascript: URLs. They also cover
 * how tab screens, the action bar and back presses react. Each test gets a fresh app from start
 * and tears it down in stop, working through the web view, bridge and web root set up there.
 * Bridge calls are followed by idling the main looper before any started intent or view is read.
 */
package com.quadatix.huati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.calroria.ui.IMGroupAllPersonActivity;
import com.solvelio.Activity.DTabMainActivity;
import com.solvelio.Activity.DWebNormalActivity;
import com.solvelio.Activity.TabMainActivity;
import com.solvelio.Activity.WebNormalActivity;
import com.solvelio.CusWidget.ActionbarBack;
import com.solvelio.HybridCore.HybPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
    /**
     * Fixture state rebuilt in start before every test: the app, its first activity, that
     * activity's main web view, the bridge object bound to it and the web root that relative page
     * paths are resolved against.
     */
    private AppStart app;
    private Activity page;
    private WebView webView;
    private HYBJsObjCModelSport bridge;
    private String webRoot;

    @Before
    public void start() throws Exception {
        app = new AppStart();
        page = app.firstPage;
        webView = AppStart.webView(page, R.id.hyWebFrame);
        bridge = AppStart.bridge(webView);
        // Read from the page's preferences so that expected URLs such as webRoot + "/second.html"
        // match what the bridge builds from a relative path.
        webRoot = HybPreferences.getWebRoot(page);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void windowsOpenAndAClosedOneAnswersItsOpener() throws Exception {
        // openWin takes a JSON string; its relative path is checked below to come out as webRoot +
        // "/second.html" in the url extra.
        bridge.openWin("{\"path\":\"second.html\",\"title\":\"Second\"}");
        // Runs any work the bridge posted to the main thread before the started activity is read
        // from the page.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SportWebNormalActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(webRoot + "/second.html", opened.intent.getStringExtra("url"));
        // The window is started for a result, and 4660 is the request code the opener is given
        // back through receiveResult below.
        assertEquals(4660, opened.requestCode);

        // The second window is built from the intent the first one sent, so it loads that url and
        // has its own web view and bridge.
        Activity second = Robolectric.buildActivity(SportWebNormalActivity.class, opened.intent).setup().get();
        // closeWin in the second window finishes it and leaves a result carrying the text; the
        // apostrophe in the text checks escaping on the way back.
        AppStart.bridge(AppStart.webView(second, R.id.hyWebFrame)).closeWin("it's done");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        // Robolectric does not pass results between activities by itself, so the second window's
        // result code and intent are handed to the opener by hand, which then calls back into its
        // own page.
        shadowOf(page).receiveResult(opened.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        // The single quote arrives escaped as \' so the JavaScript string literal passed to
        // closeCallBack stays closed.
        assertEquals("javascript:nativeCore.closeCallBack('it\\'s done')", AppStart.answer(webView));

        // Five more open calls and one without a path are made before a single idle, so all their
        // intents are read in one pass below.
        bridge.openTwoWebWin("{\"headPath\":\"index.html\",\"headHeight\":80,\"contentPath\":\"second.html\"}");
        bridge.openDWin("{\"path\":\"second.html\",\"headPath\":\"index.html\",\"headHeight\":60}");
        bridge.openNativeWin("{\"androidActivity\":\"com.calroria.MainActivity\"}");
        bridge.openWinInRoot("{\"path\":\"index.html\",\"title\":\"Home\"}");
        bridge.androidTurnToWebsite("http://127.0.0.1/");
        bridge.openWin("{\"title\":\"no path\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Intents are keyed by component class, or by action when they have no component, as with
        // the view intent from androidTurnToWebsite; a later intent for the same key would replace
        // an earlier one in the map, which is why the count is kept separately.
        Map<String, Intent> started = new HashMap<String, Intent>();
        int count = 0;
        // Each getNextStartedActivity call removes the intent it returns, so the loop drains the
        // page's queue and ends when it returns null.
        for (Intent next = shadowOf(page).getNextStartedActivity(); next != null; next = shadowOf(page).getNextStartedActivity()) {
            started.put(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction(), next);
            count++;
        }
        // the first window, then five: the one without a path opens nothing
        assertEquals(6, count);
        // The head height from openTwoWebWin is passed through as an int extra, 80 here; the
        // default of 0 would show it was missing.
        assertEquals(80, started.get(SportTwoWebActivity.class.getName()).getIntExtra("headHeight", 0));
        assertEquals("index.html", started.get(DWebNormalActivity.class.getName()).getStringExtra("headPath"));
        // openNativeWin starts the activity named by androidActivity, so the map key is that class
        // name.
        assertTrue(started.containsKey("com.calroria.MainActivity"));
        // Both NEW_TASK and CLEAR_TASK are masked out of the flags of the openWinInRoot intent and
        // must both be set; any other flags on it are ignored by this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.get(WebNormalActivity.class.getName()).getFlags()
                        & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // androidTurnToWebsite hands the given URL to an ACTION_VIEW intent as its data.
        assertEquals("http://127.0.0.1/", started.get(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void aNativeWindowGetsThePagesData() throws Exception {
        // paramArray is a list of member objects; the started screen is expected to read it from
        // the intent.
        bridge.openNativeWin("{\"androidActivity\":\"com.calroria.ui.IMGroupAllPersonActivity\",\"paramArray\":["
                + "{\"username\":\"a\",\"avatar\":\"\",\"nickname\":\"Ann\",\"power\":2},"
                + "{\"username\":\"b\",\"avatar\":\"\",\"nickname\":\"Ben\",\"power\":0}]}");
        shadowOf(Looper.getMainLooper()).idle();
        // The intent is taken off the page's for-result queue and used to build the member screen
        // through its full setup.
        Activity all = Robolectric.buildActivity(IMGroupAllPersonActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        GridView grid = (GridView) all.findViewById(R.id.gridview);
        // two members and the add cell
        assertEquals(3, grid.getAdapter().getCount());
        // The first cell shows the first member's nickname, so the order given in paramArray is
        // kept.
        assertEquals("Ann", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvNickName)).getText().toString());
    }

    @Test
    public void aTabScreenSwitchesItsPagesShowsBadgesAndLeavesOnTheSecondBack() throws Exception {
        // a tab that lacks its page's fields closes the screen
        bridge.openTabMain("{\"tabList\":[{\"html\":\"index.html\",\"txt\":\"Home\",\"nImg\":\"tab_n.png\",\"pImg\":\"tab_p.png\"}]}");
        // Only create is run: the screen is expected to finish during onCreate because its tab
        // entry has no title or hideActionbar field.
        ActivityController<TabMainActivity> bad = Robolectric.buildActivity(TabMainActivity.class, AppStart.started(page)).create();
        assertTrue(bad.get().isFinishing());
        // Destroying the controller ends the half-built activity before the next screen is made.
        bad.destroy();
        // The D variant is checked the same way; its entry has title and hideActionbar but lacks
        // headPath, headHeight and bottomHeight.
        bridge.openDTabMain("{\"tabList\":[{\"html\":\"index.html\",\"title\":\"Home\",\"txt\":\"Home\",\"hideActionbar\":false,"
                + "\"nImg\":\"tab_n.png\",\"pImg\":\"tab_p.png\"}]}");
        ActivityController<DTabMainActivity> badD = Robolectric.buildActivity(DTabMainActivity.class, AppStart.started(page)).create();
        assertTrue(badD.get().isFinishing());
        badD.destroy();
        // a tab without a head page shows no head frame
        bridge.openDTabMain("{\"tabList\":[{\"html\":\"index.html\",\"title\":\"Home\",\"txt\":\"Home\",\"hideActionbar\":false,"
                + "\"nImg\":\"tab_n.png\",\"pImg\":\"tab_p.png\",\"headPath\":\"\",\"headHeight\":0,\"bottomHeight\":0}]}");
        // setup runs the whole create, start and resume sequence; idling then lets the resume work
        // reach the tab page's web view.
        DTabMainActivity dtabs = Robolectric.buildActivity(DTabMainActivity.class, AppStart.started(page)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // When shown, the selected tab's page is told phoneAppReShow through a javascript: URL.
        assertEquals("javascript:phoneAppReShow()", shadowOf(AppStart.webView(dtabs, R.id.hyWebFrame)).getLastLoadedUrl());
        // With an empty headPath no head web view is added, so its id is not found at all.
        assertEquals(null, dtabs.findViewById(R.id.hyHeadWebFrame));

        // defaultSelTab 0 opens on the first of two tabs; the second tab's entry asks for the
        // action bar to be hidden.
        bridge.openTabMain("{\"isRoot\":true,\"defaultSelTab\":0,\"tabList\":["
                + "{\"html\":\"index.html\",\"title\":\"Home\",\"txt\":\"Home\",\"hideActionbar\":false,\"nImg\":\"tab_n.png\",\"pImg\":\"tab_p.png\"},"
                + "{\"html\":\"second.html\",\"title\":\"Second\",\"txt\":\"Second\",\"hideActionbar\":true,\"nImg\":\"tab_n.png\",\"pImg\":\"tab_p.png\"}]}");
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class, AppStart.started(page)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView home = AppStart.webView(tabs, R.id.hyWebFrame);
        assertEquals("javascript:phoneAppReShow()", shadowOf(home).getLastLoadedUrl());

        // Selecting tab 1 tells the first page phoneAppHide and loads the second page into its own
        // web view inside the fragment container.
        tabs.onTabSelected(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:phoneAppHide()", shadowOf(home).getLastLoadedUrl());
        ViewGroup pages = (ViewGroup) tabs.findViewById(R.id.fragment_container);
        // Child 1 of the container is expected to hold the second tab's page, whose web view has
        // loaded second.html from the web root.
        WebView second = AppStart.webView((ViewGroup) pages.getChildAt(1), R.id.hyWebFrame);
        assertEquals(webRoot + "/second.html", shadowOf(second).getLastLoadedUrl());

        // Called from the home tab's bridge; index 1 picks the second tab's badge and value is the
        // text it shows.
        AppStart.bridge(home).setMainTabUnread("{\"index\":1,\"value\":\"3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The badge is looked up in child 1 of the bottom tab bar, matching the index passed to
        // setMainTabUnread.
        TextView badge = (TextView) ((ViewGroup) tabs.findViewById(R.id.bottomTab)).getChildAt(1).findViewById(R.id.unread_msg_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // only apps signed as this one may reload the screen or set a badge; a reload needs its key
        String permission = page.getPackageName() + ".permission.BROADCAST";
        int guarded = 0;
        // Every receiver registered on the application for either tab action is checked, whichever
        // screen registered it.
        for (ShadowApplication.Wrapper receiver : shadowOf(tabs.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("com.solvelio.Activity.TabMainActivity.BOARD_CAST")
                    || receiver.intentFilter.hasAction("com.solvelio.CusWidget.BottomTab")) {
                assertEquals(permission, receiver.broadcastPermission);
                guarded++;
            }
        }
        // the reload and badge receivers of both tab screens
        assertEquals(4, guarded);
        // The head of the started queue is peeked, not taken, so it can be compared unchanged
        // after broadcasts that must start nothing.
        Intent before = shadowOf(tabs).peekNextStartedActivity();
        // This reload broadcast names the package but has no key yet; the key is added to the same
        // intent below.
        Intent reload = new Intent("com.solvelio.Activity.TabMainActivity.BOARD_CAST").putExtra("packageName", page.getPackageName());
        tabs.sendBroadcast(reload);
        // Neither package name nor key: also expected to be ignored.
        tabs.sendBroadcast(new Intent("com.solvelio.Activity.TabMainActivity.BOARD_CAST"));
        // A bare BottomTab broadcast with no index or value starts nothing either.
        tabs.sendBroadcast(new Intent("com.solvelio.CusWidget.BottomTab"));
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows that none of the three broadcasts queued a new activity.
        assertSame(before, shadowOf(tabs).peekNextStartedActivity());
        // With the BOARD_RELOAD key added, the reload is acted on and both tab screens are started
        // again.
        tabs.sendBroadcast(reload.putExtra("key", "BOARD_RELOAD"));
        shadowOf(Looper.getMainLooper()).idle();
        // A set is used because only the presence of both screen classes matters, not how many
        // times each was started.
        Set<String> restarted = new HashSet<String>();
        for (Intent next = shadowOf(tabs).getNextStartedActivity(); next != null; next = shadowOf(tabs).getNextStartedActivity()) {
            restarted.add(next.getComponent().getClassName());
        }
        assertTrue(restarted.contains(TabMainActivity.class.getName()));
        assertTrue(restarted.contains(DTabMainActivity.class.getName()));

        // The first back press is swallowed and the screen stays; only the second one finishes it.
        tabs.onBackPressed();
        assertTrue(!tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void theNavBarAndPageControlsAnswerThePage() throws Exception {
        // The title and the right button's label are set from the page; idling applies them to the
        // action bar.
        bridge.setTitleText("Hello");
        bridge.setBarRightButton("保存");
        shadowOf(Looper.getMainLooper()).idle();
        ActionbarBack bar = (ActionbarBack) page.findViewById(R.id.actionbar);
        assertEquals("Hello", bar.titleView.getText().toString());
        // A click on the right button is reported back to the page as nativeCore.barRightClick().
        bar.rightButton.performClick();
        assertEquals("javascript:nativeCore.barRightClick()", AppStart.answer(webView));

        // The flag is passed as the string "true"; with it on, back is handed to the page as
        // androidBackPressCallback and the activity does not finish.
        bridge.setAndroidBackPressInterrupt("true");
        shadowOf(Looper.getMainLooper()).idle();
        page.onBackPressed();
        assertEquals("javascript:nativeCore.androidBackPressCallback()", AppStart.answer(webView));
        assertTrue(!page.isFinishing());

        // Turning the loading indicator on makes the animation view visible.
        bridge.isShowWebLoading(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.animation_iv).getVisibility());
        // Nothing is asserted after this call, so only an exception thrown while the looper runs
        // it would fail the test.
        bridge.resetHeadWebHeight(40);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
