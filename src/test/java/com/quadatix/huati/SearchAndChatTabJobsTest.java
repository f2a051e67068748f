/*
 * Robolectric tests for the search window and the chat tab screen the bridge opens. The search
 * tests cover the search bar's text and filter buttons and the three popup styles with what each
 * reports back to the page as a javascript: URL. The chat test covers the home search bar and chat
 * list set on the chat tab screen. Each test gets a fresh app from start and stops it in stop.
 */
package com.quadatix.huati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchAndChatTabJobsTest {
    private AppStart app;
    private Activity page;
    private HYBJsObjCModelSport bridge;

    @Before
    public void start() throws Exception {
        app = new AppStart();
        page = app.firstPage;
        bridge = AppStart.bridge(AppStart.webView(page, R.id.hyWebFrame));
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Checks the answer is an openSearchPopupDlgCallback call, then cuts off the prefix and the
     * closing parenthesis and parses what is left as JSON.
     */
    private static JSONObject callback(String answer) throws Exception {
        String prefix = "javascript:nativeCore.openSearchPopupDlgCallback(";
        assertTrue(answer, answer.startsWith(prefix));
        return new JSONObject(answer.substring(prefix.length(), answer.length() - 1));
    }

    /**
     * Idles the main looper so a popup the bridge posted is shown, then returns the most recent
     * popup window Robolectric recorded.
     */
    private static PopupWindow popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theSearchWindowsBarAndItsPopupsAnswerThePage() throws Exception {
        // searchDes is the bar's description text and btnItems gives two filter buttons.
        bridge.openSearchWin("{\"path\":\"second.html\",\"params\":{\"searchDes\":\"找场馆\",\"btnItems\":[\"区域\",\"筛选\"]}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(opened.hasExtra("params"));
        Activity search = Robolectric.buildActivity(SearchWebNormalActivity.class, opened).setup().get();
        WebView webView = AppStart.webView(search, R.id.hyWebFrame);
        HYBJsObjCModelSport searchBridge = AppStart.bridge(webView);
        assertEquals("找场馆", ((TextView) search.findViewById(R.id.tvSearchDes)).getText().toString());
        ViewGroup items = (ViewGroup) search.findViewById(R.id.lyBtnItemsContent);
        assertEquals(2, items.getChildCount());
        // The buttons from the opening params are not clickable; after the reset below, the single
        // new button does take a click.
        assertTrue(!items.getChildAt(0).isClickable());

        searchBridge.searchWinResetNavData("{\"searchDes\":\"找教练\",\"btnItems\":[\"价格\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, items.getChildCount());
        // Clicking the button reports its index, 0, to the page.
        items.getChildAt(0).performClick();
        assertEquals("javascript:nativeCore.searchWinFilterClick(0)", AppStart.answer(webView));

        // style 0 is a grid of choices starting at defaultSel 0; tapping cell 1 closes the popup
        // and reports defaultSel 1.
        searchBridge.openSearchPopupDlg("{\"style\":0,\"selArray\":[\"1km\",\"3km\"],\"defaultSel\":0}");
        PopupWindow select = popup();
        GridView grid = (GridView) select.getContentView().findViewById(R.id.gview);
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(1, callback(AppStart.answer(webView)).getInt("defaultSel"));
        assertTrue(!select.isShowing());
        // After the popup closes, the filter button's text colour is 0xff666666.
        assertEquals(0xff666666, ((TextView) items.getChildAt(0).findViewById(R.id.tvItemDes)).getCurrentTextColor());

        // style 2 is a list of check rows; row 1 has two items, both unchecked.
        searchBridge.openSearchPopupDlg("{\"style\":2,\"rowArray\":[{\"checkStyle\":\"checkBox\",\"title\":\"场地\"},"
                + "{\"checkStyle\":\"checkButton\",\"items\":[{\"title\":\"室内\",\"checked\":false},{\"title\":\"室外\",\"checked\":false}]}]}");
        PopupWindow check = popup();
        ListView rows = (ListView) check.getContentView().findViewById(R.id.checkList);
        ((ViewGroup) rows.getAdapter().getView(1, null, rows)).getChildAt(1).performClick();
        check.getContentView().findViewById(R.id.btnCheckOk).performClick();
        JSONObject chosen = callback(AppStart.answer(webView)).getJSONArray("rowArray").getJSONObject(1);
        assertTrue(chosen.getJSONArray("items").getJSONObject(1).getBoolean("checked"));
        assertTrue(!chosen.getJSONArray("items").getJSONObject(0).getBoolean("checked"));

        // style 1 with no array shows a switch list with no rows instead of failing.
        searchBridge.openSearchPopupDlg("{\"style\":1}");
        assertEquals(0, ((ListView) popup().getContentView().findViewById(R.id.switchList)).getAdapter().getCount());

        // without its params the window opens with an empty bar and says so
        bridge.openSearchWin("{\"path\":\"second.html\"}");
        shadowOf(Looper.getMainLooper()).idle();
        search = Robolectric.buildActivity(SearchWebNormalActivity.class, shadowOf(page).getNextStartedActivityForResult().intent)
                .setup().get();
        assertEquals("传入参数有误！", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) search.findViewById(R.id.tvSearchDes)).getText().toString());
    }

    @Test
    public void theChatTabScreenHostsTheHomeSearchBarAndTheChatList() throws Exception {
        // isRoot true should start the chat tab screen as a new root: either its intent clears the
        // task or the page finishes.
        bridge.openChatTabMain("{\"isRoot\":true,\"defaultSelTab\":0,\"tabList\":[{\"html\":\"index.html\",\"title\":\"Home\","
                + "\"txt\":\"Home\",\"hideActionbar\":true,\"nImg\":\"tab_n.png\",\"pImg\":\"tab_p.png\"}]}");
        Intent opened = AppStart.started(page);
        assertEquals(ChatTabMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 || page.isFinishing());

        ChatTabMainActivity chat = Robolectric.buildActivity(ChatTabMainActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HYBJsObjCModelSport tabBridge = AppStart.bridge(AppStart.webView(chat, R.id.hyWebFrame));
        // Both setters run from the tab page's own bridge, not the first page's.
        tabBridge.setHomeSearchBar("{\"editDes\":\"搜索场馆\",\"locationDes\":\"上海\"}");
        tabBridge.setChatTabList("[{\"title\":\"客服\",\"items\":[\"小李\",\"小王\"]}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chat.searchBar.getVisibility());
        assertTrue(chat.searchBar.editView.getText().toString().endsWith("搜索场馆"));
        assertEquals(View.VISIBLE, chat.chatView.getVisibility());
        // Group 0 of the chat list holds the two names given in items.
        assertEquals(2, chat.chatView.expandableList.getExpandableListAdapter().getChildrenCount(0));
    }
}
