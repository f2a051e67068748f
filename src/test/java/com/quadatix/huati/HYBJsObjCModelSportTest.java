/*
 * Exercises the bridge's payment, sign-in, location, map, share and window-opening calls under
 * Robolectric and checks what each tells the page. Each test starts the app and takes the first
 * page's WebView and bridge. Tests that move to another window call open, which rebinds both
 * fields to that window. Answers are read by answer, which idles the main looper so posted work
 * runs and waits for the WebView's last loaded URL to change.
 */
package com.quadatix.huati;

import static com.calroria.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quadatix.huati.wxapi.WXPayEntryActivity;
import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.HybridCore.JsObjCModelStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HYBJsObjCModelSportTest {
    /**
     * Replaced by open when a test moves to another window, so later calls and answers go to that
     * window.
     */
    private WebView webView;
    private HYBJsObjCModelSport bridge;

    private AppStart app;
    private Activity page;

    @Before
    public void openPage() throws Exception {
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
     * Registers the bridge class with the store before building the activity. It sets the intent's
     * target class explicitly, then reads the bridge back from the JavaScript interface named
     * NativeObj on the new WebView.
     */
    private Activity open(Class<? extends Activity> type, Intent intent) {
        JsObjCModelStore.saveJsObjCModel(RuntimeEnvironment.getApplication(), HYBJsObjCModelSport.class);
        Activity activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .create().start().visible().get();
        // The frame wraps a refreshable view; the WebView pages run in is the one inside it.
        webView = (WebView) ((HyWebFrame) activity.findViewById(R.id.hyWebFrame)).webView.getRefreshableView();
        bridge = (HYBJsObjCModelSport) shadowOf(webView).getJavascriptInterface("NativeObj");
        return activity;
    }

    /**
     * Remembers the URL loaded before the call, then idles the main looper every 10 ms for up to
     * 200 rounds, about two seconds, and returns the first different URL. If nothing new arrives
     * it returns the old one, so a missing callback fails the caller's assert. A callback
     * identical to the previous URL is never seen as new.
     */
    private String answer() throws InterruptedException {
        String first = shadowOf(webView).getLastLoadedUrl();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String last = shadowOf(webView).getLastLoadedUrl();
            if (last != null && !last.equals(first)) {
                return last;
            }
            Thread.sleep(10);
        }
        return first;
    }

    @Test
    public void anAlipayPaymentEndsUnpaid() throws Exception {
        // The order string has = inside the JSON value and inside the sign, and ends with an empty
        // value. The page gets the result code as a quoted string.
        bridge.aliPay("app_id=1&biz_content={\"a\":\"x=y\"}&sign=abc=&charset=utf-8&empty=");
        assertEquals("javascript:nativeCore.aliPayCallback(\"6001\")", answer());
    }

    @Test
    public void aWechatPaymentComesBackCancelledThroughThePayEntry() throws Exception {
        bridge.wxPayMoney("{\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"1\","
                + "\"package\":\"Sign=WXPay\",\"sign\":\"s\"}");
        // The bridge starts the pay entry activity through the application context. Building that
        // activity from the captured intent delivers the result to the page as a bare number.
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, entry).create();
        assertEquals("javascript:nativeCore.wxPayCallback(-2)", answer());
        // In the test environment the app is reported as not installed.
        assertEquals("AppNoInstalled", bridge.isWechatVal());
    }

    @Test
    public void aWechatSignInIsCancelled() throws Exception {
        bridge.wxLogin();
        assertEquals("javascript:nativeCore.wxLoginCancel()", answer());
    }

    @Test
    public void theLocationGoesToThePageOnce() throws Exception {
        // Storage and fine-location permissions are granted and a GPS fix is injected into the
        // location manager's shadow before the bridge asks for a position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setAccuracy(20f);
        shadowOf(manager).simulateLocation(fix);

        bridge.baiduGps();
        // Latitude, longitude and accuracy in the callback come straight from the injected fix.
        assertEquals("javascript:nativeCore.baiduGpsCallback(31.25, 121.5, 20.0, 61)", answer());
    }

    @Test
    public void aSwitchPopupHandsThePageItsToggledSwitch() throws Exception {
        // Opening the search window only starts an activity. open builds it from the started
        // intent and moves the bridge there, since the popup call below goes to that window.
        bridge.openSearchWin("{\"path\":\"list.html\",\"params\":{\"searchDes\":\"找场馆\",\"btnItems\":[\"区域\",\"筛选\"]}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        open(SearchWebNormalActivity.class, search);

        bridge.openSearchPopupDlg("{\"style\":1,\"switchArray\":[{\"title\":\"只看空闲\",\"checked\":false}]}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.switchList);
        // Tapping the only switch flips its checked flag. The page gets back the same JSON with
        // checked set to true, and the popup is dismissed.
        list.getAdapter().getView(0, null, list).performClick();

        assertEquals("javascript:nativeCore.openSearchPopupDlgCallback({\"style\":1,\"switchArray\":"
                + "[{\"title\":\"只看空闲\",\"checked\":true}]})", answer());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void theInputWindowSendsWhatWasTyped() throws Exception {
        bridge.openInputWin("{\"path\":\"input.html\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Activity input = open(InputWebActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The hint shown in the field and the text sent later both come from this JSON.
        bridge.setInputWinHint("{\"hint\":\"说点什么\",\"value\":\"hi 1\",\"isOpenKeyboard\":false}");
        EditText text = find(input.findViewById(R.id.inputContent), EditText.class);
        assertEquals("说点什么", text.getHint().toString());
        find(input.findViewById(R.id.inputContent), android.widget.Button.class).performClick();
        assertEquals("javascript:nativeCore.inputWinSend(\"hi\\u00201\")", answer());
    }

    @Test
    public void theShareDialogTellsThePageWhatWasChosen() throws Exception {
        bridge.openShareDialog("{\"title\":\"t\",\"text\":\"x\",\"url\":\"http://127.0.0.1/\"}");
        // The cancel button reports 0, the same value as the unavailable-app case in the last
        // test.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals("javascript:notifyNewMessage('share_dialog_select_click', '0')", answer());
    }

    @Test
    public void withoutTheLocationPermissionNoFixIsAskedFor() throws Exception {
        // No permissions are granted here, so the call requests them instead of answering. Fine
        // location is the second permission in that request, and the page's last answer is
        // unchanged.
        String before = AppStart.answer(webView);
        bridge.baiduGps();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(page).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals(before, AppStart.answer(webView));
    }

    @Test
    public void mapAppsAreOpenedOnTheDestinationAndBadJsonIsSaid() throws Exception {
        // Each map call starts an activity with a URI built from the JSON. For the second call the
        // region is percent-encoded as UTF-8 and the coordinates are joined as lat,lon.
        bridge.openAmap("{\"dlat\":31.2,\"dlon\":121.5,\"dname\":\"外滩\",\"appName\":\"huati\",\"mode\":\"driving\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent amap = shadowOf(page).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertTrue(amap.getDataString().endsWith("&dev=0&t=2"));
        bridge.openBaiduMap("{\"dlat\":31.2,\"dlon\":121.5,\"appName\":\"huati\",\"region\":\"上海\",\"mode\":\"walking\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("baidumap://map/direction?region=%E4%B8%8A%E6%B5%B7&destination=31.2,121.5&mode=walking&src=huati",
                shadowOf(page).getNextStartedActivity().getDataString());
        // JSON without the other fields makes the bridge show a toast instead of starting
        // anything.
        bridge.openAmap("{\"dlat\":31.2}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("参数有误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShareToAMissingAppLeadsToTheMarketAndEveryChoiceIsTold() throws Exception {
        bridge.openShareDialog("{\"title\":\"t\",\"text\":\"x\",\"url\":\"http://127.0.0.1/\"}");
        // The chosen app isn't installed, so the tap opens its store page through a market URI and
        // still tells the page 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnQQ).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.tencent.mobileqq", shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals("javascript:notifyNewMessage('share_dialog_select_click', '0')", AppStart.answer(webView));

        // with no app store on the device either, the tap only closes the dialog
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an unresolvable intent fail, so neither the app nor
        // a store can open. The dialog still closes.
        bridge.openShareDialog("{\"title\":\"t\",\"text\":\"x\",\"url\":\"http://127.0.0.1/\"}");
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.btnWX).performClick();
        assertTrue(!share.isShowing());
    }

}
