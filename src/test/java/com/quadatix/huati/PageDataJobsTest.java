/*
 * Covers the bridge's dialogs and pickers, device and stored values, permission checks, HTTP
 * requests and page-to-page notifications. Each is checked through the URL the WebView last loaded
 * or through Robolectric's shadows. Dialog answers are read right after the click with
 * AppStart.answer, because the click loads them before it returns. Requests go over the network,
 * so they use the polling request helper instead. The @Before and @After pair gives each test a
 * freshly started app and its first page's WebView and bridge.
 */
package com.quadatix.huati;

import static com.calroria.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybridLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageDataJobsTest {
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

    /**
     * Works only for dialogs built as AlertDialog. DatePickerDialog is a subclass, so it works for
     * the calendar dialog below.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    @Test
    public void dialogsAndPickersAnswerWhatWasPicked() throws Exception {
        bridge.openAlertDialog("{\"title\":\"Note\",\"content\":\"Saved\",\"yesDes\":\"OK\"}");
        // Only the message shown by the one-button alert is checked.
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        bridge.openYesNoDialog("{\"title\":\"Sure?\",\"yesDes\":\"Yes\",\"noDes\":\"No\"}");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:nativeCore.yesNoDialogCallBack()", AppStart.answer(webView));

        String input = "{\"type\":2,\"title\":\"Count\",\"message\":\"How many?\",\"hint\":\"n\",\"defaultValue\":\"5\","
                + "\"yesDes\":\"OK\",\"noDes\":\"Cancel\"}";
        bridge.openInputDialog(input);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("12");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:nativeCore.openInputDialogCallback(\"12\")", AppStart.answer(webView));
        // After the second dialog is cancelled, the answer is still the one from the first dialog,
        // 12, not the default 5.
        bridge.openInputDialog(input);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("javascript:nativeCore.openInputDialogCallback(\"12\")", AppStart.answer(webView));

        // The options arrive as a JSON array encoded inside a string. Tapping row 1 reports its
        // index, not its text.
        bridge.openSelectDialog("{\"defaultSelect\":0,\"data\":\"[\\\"a\\\",\\\"b\\\"]\",\"title\":\"Pick\"}");
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("javascript:nativeCore.selectDialogCallBack(1)", AppStart.answer(webView));

        bridge.showToast("{\"msg\":\"hi\",\"duration\":1}");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        // Pressing OK without changes echoes the start and end times given. The second call shows
        // that minInterval may be left out.
        bridge.inputTwoTimeDialog("{\"startHour\":9,\"startMin\":30,\"endHour\":18,\"endMin\":45,\"minInterval\":15}");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:nativeCore.inputTwoTimeCallback(9, 30, 18, 45)", AppStart.answer(webView));
        bridge.inputTwoTimeDialog("{\"startHour\":8,\"startMin\":5,\"endHour\":9,\"endMin\":7}");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:nativeCore.inputTwoTimeCallback(8, 5, 9, 7)", AppStart.answer(webView));

        bridge.openCalendarDialog("{\"selectStamp\":1700000000,\"beforeDeadline\":1600000000,\"afterDeadline\":1800000000}");
        DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0. Only the start of the returned number is compared, not
        // its exact value.
        calendar.updateDate(2024, 0, 2);
        click(calendar, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppStart.answer(webView).startsWith("javascript:nativeCore.calendarDialogCallBack(17041"));

        // With no change, OK returns the b fields given as the initial date, with the month as
        // passed in.
        bridge.openDateSelectDialog("{\"sYear\":2020,\"sMonth\":1,\"sDay\":1,\"eYear\":2021,\"eMonth\":12,\"eDay\":31,"
                + "\"bYear\":2021,\"bMonth\":3,\"bDay\":4,\"title\":\"Day\"}");
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:nativeCore.openDateSelectDialogCallback(2021, 3, 4)", AppStart.answer(webView));

        bridge.openTimeSelectionBox("{\"title\":\"When\"}");
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // All non-digits are stripped so the answer becomes one number of seconds, which must be
        // within two minutes of now.
        long seconds = Long.parseLong(AppStart.answer(webView).replaceAll("\\D", ""));
        assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) < 120);
    }

    @Test
    public void theDeviceAndTheStoredValuesAreTold() throws Exception {
        // The phone-state permission is granted first. The device id set on the telephony shadow
        // is what getImeiUuid must return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35000000000001");
        assertEquals(Build.MODEL, bridge.getDeviceModel());
        assertEquals("Android", bridge.getSystemPlatform());
        assertEquals(Build.VERSION.SDK_INT, bridge.getSystemBuildCode());
        assertEquals(Build.VERSION.RELEASE, bridge.getSystemVersion());
        assertEquals(1, bridge.getVersionNumber());
        assertEquals("35000000000001", bridge.getImeiUuid());
        assertTrue(bridge.isCanWriteSdcard());
        // Stored values are read back by key, and an unknown key gives an empty string.
        bridge.saveDictionary("{\"key\":\"city\",\"value\":\"上海\"}");
        assertEquals("上海", bridge.getDictionaryValue("city"));
        assertEquals("", bridge.getDictionaryValue("none"));
    }

    @Test
    public void permissionsAreCheckedAndAskedForAndValuesSigned() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Permission names are given without the android.permission prefix. The callback lists
        // only those not granted, here coarse location.
        bridge.checkPermission("[\"CAMERA\",\"ACCESS_COARSE_LOCATION\"]");
        assertEquals("javascript:nativeCore.checkPermissionCallback([\"ACCESS_COARSE_LOCATION\"])", AppStart.answer(webView));
        bridge.grantPermission("[\"RECORD_AUDIO\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike checkPermission, this call asks the system, and the request is seen only after
        // the main looper runs.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // The same input must always give this fixed 32-character hex string.
        assertEquals("C1B61D15640DBB47D44C7D4CDB0AEFD3", bridge.encrypt("order=1"));
    }

    /**
     * Waits up to 300 rounds of 20 ms, about six seconds, for the answer to differ from the one
     * before the call. It returns the last answer either way.
     */
    private String request(String json) throws Exception {
        String before = AppStart.answer(webView);
        bridge.request(json);
        for (int i = 0; i < 300 && before.equals(AppStart.answer(webView)); i++) {
            Thread.sleep(20);
        }
        return AppStart.answer(webView);
    }

    /**
     * Strips the javascript:callback( prefix and the closing parenthesis. If the payload is an
     * array, its first object is used.
     */
    private static JSONObject echo(String answer, String callback) throws Exception {
        assertTrue(answer, answer.startsWith("javascript:" + callback + "("));
        String json = answer.substring(("javascript:" + callback + "(").length(), answer.length() - 1);
        return json.startsWith("[") ? new JSONArray(json).getJSONObject(0) : new JSONObject(json);
    }

    @Test
    public void requestsGoToTheServerAndAnswerThePage() throws Exception {
        // Marking the watcher as installed makes each API request also broadcast to it, which the
        // count of two below checks.
        HybridLoader.getInstance().bubbleWatcherInstalled = true;
        // The API root is derived from the page root by replacing /web with /api.
        String api = HybPreferences.getWebRoot(page).replace("/web", "/api");
        JSONObject got = echo(request("{\"type\":\"get\",\"url\":\"" + api + "/echo\",\"params\":{\"q\":\"hi\"},"
                + "\"headers\":{\"X-Page\":\"one\"},\"callbackSuccess\":\"done\",\"callbackFail\":\"failed\"}"), "done");
        assertEquals("GET", got.getString("method"));
        assertEquals("q=hi", got.getString("query"));
        // The echoed header names are lower-case.
        assertEquals("one", got.getJSONObject("headers").getString("x-page"));

        got = echo(request("{\"type\":\"post\",\"url\":\"" + api + "/list\",\"params\":{\"n\":2},"
                + "\"callbackSuccess\":\"done\",\"callbackFail\":\"failed\"}"), "done");
        assertEquals("POST", got.getString("method"));
        assertEquals("n=2", got.getString("body"));
        // A header sent with the first request is not carried into the next one.
        assertTrue(!got.getJSONObject("headers").has("x-page"));
        // Counts broadcasts to the watcher package; the two API requests so far must give exactly
        // two.
        int watched = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.quadatix.bubblewatcher.BubbleService.BROAD_CAST_ACTION".equals(sent.getAction())) {
                assertEquals("com.quadatix.bubblewatcher", sent.getPackage());
                watched++;
            }
        }
        assertEquals(2, watched);

        // A plain page URL works too: its raw HTML comes back inside a double-quoted string.
        assertTrue(request("{\"type\":\"get\",\"url\":\"" + HybPreferences.getWebRoot(page) + "/second.html\","
                + "\"callbackSuccess\":\"done\",\"callbackFail\":\"failed\"}").startsWith("javascript:done(\"<!DOCTYPE html>"));
        // A request that gets no response calls the fail callback with a fixed message in single
        // quotes, unlike the success callback's double quotes.
        assertEquals("javascript:failed('无响应')", request("{\"type\":\"get\",\"url\":\"http://127.0.0.1:9/api\","
                + "\"callbackSuccess\":\"done\",\"callbackFail\":\"failed\"}"));
    }

    @Test
    public void aNotifyMessageReachesEveryLivePage() throws Exception {
        // A second live page is started so the broadcast can be seen reaching two WebViews.
        Activity second = Robolectric.buildActivity(SportWebNormalActivity.class,
                new Intent(page, SportWebNormalActivity.class).putExtra("url", "about:blank")).setup().get();
        WebView secondView = AppStart.webView(second, R.id.hyWebFrame);
        bridge.sendNotifyMessage("{\"key\":\"cart\",\"value\":\"3\"}");
        assertEquals("javascript:notifyNewMessage('cart', '3')", AppStart.answer(webView));
        assertEquals("javascript:notifyNewMessage('cart', '3')", AppStart.answer(secondView));
        bridge.sendNotifyMessage("{\"key\":\"sale\",\"value\":\"50%\"}");
        // The % in the value is percent-encoded as %25 in the script URL.
        assertEquals("javascript:notifyNewMessage('sale', '50%25')", AppStart.answer(webView));

        // only apps signed as this one may send the pages a message
        String permission = page.getPackageName() + ".permission.BROADCAST";
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, page.getPackageManager().getPermissionInfo(permission, 0).protectionLevel);
        // Each live page registers a receiver for the broadcast action guarded by that permission;
        // with two pages open, two receivers are counted.
        int pages = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("com.solvelio.HybridCore.HybWebView.BROAD_CAST_ACTION")) {
                assertEquals(permission, receiver.broadcastPermission);
                pages++;
            }
        }
        assertEquals(2, pages);
    }

}
