/*
 * Drives the bridge's instant-messaging calls under Robolectric and checks the JavaScript callback
 * each one loads into the page's WebView. Every test starts from a logged-out client and a freshly
 * started app, then takes the WebView and the bridge from the first page. The app is stopped again
 * after the test. Callbacks arrive asynchronously, so the answer helper polls the last loaded URL
 * until it starts with the expected prefix. Accounts come from TestAccounts. Logging in as a
 * second account on the same client is how a test reads what the first account sent.
 */
package com.quadatix.huati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calroria.TestAccounts;
import com.calroria.client.ImClientProvider;
import com.calroria.model.GroupDetail;
import com.calroria.model.GroupOptions;
import com.calroria.model.IMMessage;
import com.calroria.ui.IMChatActivity;
import com.calroria.ui.IMConversationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmCommandsTest {
    /**
     * Recreated before each test: the app owns the first page, and the bridge is read from that
     * page's WebView.
     */
    private AppStart app;
    private Activity page;
    private WebView webView;
    private HYBJsObjCModelSport bridge;

    @Before
    public void start() throws Exception {
        // The client is shared across tests, so a login left over from an earlier test would
        // change what emIsAutoLogin and the send calls report. Logging out first makes each test
        // start unauthenticated.
        ImClientProvider.getClient().logout();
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
     * Polls up to 300 times at 10 ms, about three seconds, until the last answer starts with
     * prefix. It then returns whatever is there even if it never matched, so a timeout shows up as
     * an assertEquals mismatch. String.valueOf keeps a null answer, before any callback, from
     * throwing.
     */
    private String answer(String prefix) throws InterruptedException {
        for (int i = 0; i < 300 && !String.valueOf(AppStart.answer(webView)).startsWith(prefix); i++) {
            Thread.sleep(10);
        }
        return AppStart.answer(webView);
    }

    /**
     * The name is concatenated unescaped into the JSON, so it must not contain quotes or
     * backslashes.
     */
    private static String account(String name) {
        return "{\"username\":\"" + name + "\",\"password\":\"secret\"}";
    }

    @Test
    public void anAccountRegistersLogsInIsRememberedAndLogsOut() throws Exception {
        // The nanoTime suffix gives each run a fresh name. The first registration succeeds, and
        // the second one with the same name gets the already-exists message.
        String name = "page" + System.nanoTime();
        bridge.emRegister(account(name));
        assertEquals("javascript:nativeCore.emRegisterCallback()", answer("javascript:nativeCore.emRegisterCallback"));
        bridge.emRegister(account(name));
        // The prefix ends with a quote, so the wait skips the earlier success answer, which has no
        // argument, and holds out for the new error answer.
        assertEquals("javascript:nativeCore.emRegisterCallback('用户已存在')", answer("javascript:nativeCore.emRegisterCallback('"));
        // An empty username is rejected with a message in double quotes, unlike the single-quoted
        // register error.
        bridge.emLogin("{\"username\":\"\",\"password\":\"secret\"}");
        assertEquals("javascript:nativeCore.emLoginCallback(\"用户名不能为空\")", answer("javascript:nativeCore.emLoginCallback(\""));

        // False here because start() logged out; a successful login turns it on and logout turns
        // it off again.
        assertTrue(!bridge.emIsAutoLogin());
        bridge.emLogin(account(name));
        assertEquals("javascript:nativeCore.emLoginCallback()", answer("javascript:nativeCore.emLoginCallback()"));
        assertTrue(bridge.emIsAutoLogin());
        bridge.emLogout();
        assertEquals("javascript:nativeCore.emLogoutCallback()", answer("javascript:nativeCore.emLogoutCallback"));
        assertTrue(!bridge.emIsAutoLogin());
    }

    @Test
    public void messagesAreSentToAUserOrAGroupAndNotWhileLoggedOut() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        // Sent before any login, so the callback carries an error string that must mention not
        // logged in.
        bridge.emSendChatTxtMessage("{\"userId\":\"" + bob + "\",\"txt\":\"hi\"}");
        assertTrue(answer("javascript:nativeCore.emSendChatTxtMessageCallback(\"").contains("not logged in"));

        TestAccounts.login(alice);
        // Created directly on the client by the logged-in account, with the other account as
        // member. Its id is used as both userId and groupId below.
        GroupDetail team = ImClientProvider.getClient().createGroup("team", "", new String[]{bob}, "", new GroupOptions());
        bridge.emSendChatTxtMessage("{\"userId\":\"" + bob + "\",\"txt\":\"hi bob\"}");
        assertEquals("javascript:nativeCore.emSendChatTxtMessageCallback()", answer("javascript:nativeCore.emSendChatTxtMessageCallback()"));
        // The short pause keeps the two messages from sharing a time, so the group message is
        // unambiguously the newest.
        Thread.sleep(5);
        bridge.emSendChatTxtMessage("{\"userId\":\"" + team.getGroupId() + "\",\"groupId\":\"" + team.getGroupId()
                + "\",\"txt\":\"hi team\",\"em_push_title\":\"alice: hi team\"}");
        assertEquals("javascript:nativeCore.emSendChatTxtMessageCallback()", answer("javascript:nativeCore.emSendChatTxtMessageCallback()"));

        TestAccounts.login(bob);
        // Read as the receiving account: one direct chat and one group chat, newest first. A
        // group's nickName is its name.
        JSONArray list = new JSONArray(bridge.emGetConversionList());
        assertEquals(2, list.length());
        JSONObject newest = list.getJSONObject(0);
        assertEquals("GroupChat", newest.getString("conversationType"));
        assertEquals("hi team", newest.getString("msg"));
        assertEquals("team", newest.getString("nickName"));
        // Each conversation holds one unread message. Clearing the direct chat by the sender's id
        // drops the count from 2 to 1.
        assertEquals(2, bridge.emGetUnreadMessageCount());

        bridge.emClearUnread(alice);
        assertEquals(1, bridge.emGetUnreadMessageCount());
        // Deleting the group conversation by its id leaves only the direct chat.
        bridge.emDeleteConversation(team.getGroupId());
        assertEquals(1, new JSONArray(bridge.emGetConversionList()).length());
    }

    @Test
    public void theChatWindowsOpen() throws Exception {
        String alice = TestAccounts.create("alice");
        TestAccounts.login(alice);
        // Three windows are requested in this order and read back from the shadow's queue of
        // started activities below.
        bridge.emOpenChatActivity("carol");
        bridge.emOpenHelpChatActivity("{\"userId\":\"helper\",\"phone\":\"4000000000\"}");
        bridge.emOpenConversionsNaWin();
        // Runs the main-looper tasks so the activity starts posted by the bridge actually happen.
        shadowOf(Looper.getMainLooper()).idle();
        // the most recent first
        assertEquals(IMConversationActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Only the phone passed in the JSON is checked on the help window's intent, not its class.
        Intent help = shadowOf(page).getNextStartedActivity();
        assertEquals("4000000000", help.getStringExtra("phone"));
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("carol", chat.getStringExtra("userId"));
    }

    @Test
    public void theNicknameAndPortraitGoWithTheChatsMessagesUntilCleared() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.login(alice);
        bridge.emSetNickname("小明");
        bridge.emSetPortrait("http://127.0.0.1/a.png");
        // Built directly with the other account as userId, so its push payload carries the
        // nickname and portrait just stored.
        IMChatActivity chat = Robolectric.buildActivity(IMChatActivity.class, new Intent(page, IMChatActivity.class)
                .putExtra("userId", bob).putExtra("chatType", 1)).setup().get();
        IMMessage message = IMMessage.createTextMessage("hello", bob);
        // applyPushPayload writes the stored nickname and portrait onto the message as string
        // attributes. The asserts read them back with an empty default.
        chat.applyPushPayload(message);
        assertEquals("小明", message.getStringAttribute("nickname", ""));
        assertEquals("http://127.0.0.1/a.png", message.getStringAttribute("portrait", ""));

        // After clearing, a fresh window and message are built, and the nickname attribute falls
        // back to the account's own name.
        bridge.emClearMyNickAvatar();
        chat = Robolectric.buildActivity(IMChatActivity.class, new Intent(page, IMChatActivity.class)
                .putExtra("userId", bob).putExtra("chatType", 1)).setup().get();
        message = IMMessage.createTextMessage("hello", bob);
        chat.applyPushPayload(message);
        assertEquals(alice, message.getStringAttribute("nickname", ""));
    }

    @Test
    public void aTappedNotificationIsWhatThePageReadsAndResetClearsTheNotifications() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.login(alice);
        ImClientProvider.getClient().sendMessage(IMMessage.createTextMessage("hi", bob));
        // Pausing and stopping the first screen leaves no screen in front when the receiver logs
        // in. In that state exactly one notification is expected.
        app.firstScreen.pause().stop();
        TestAccounts.login(bob);
        NotificationManager manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // The shadow of the notification's PendingIntent keeps the Intent it wraps. Building the
        // activity that intent names replays the tap.
        Intent tapped = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // started as the host starts it: the launcher the intent names
        Robolectric.buildActivity(Class.forName(tapped.getComponent().getClassName()).asSubclass(Activity.class), tapped).create();
        // The click data is JSON holding the sender's id and type 1. Clearing it leaves an empty
        // string, and the reset call removes every notification.
        assertEquals("{\"userId\":\"" + alice + "\",\"type\":1}", bridge.emGetNotifyClickData());
        bridge.emClearNotifyClickData();
        assertEquals("", bridge.emGetNotifyClickData());
        bridge.emNotifyRetset();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
    @Test
    public void theImScreensTellThePageOfTapsAndOfALoggedOutUser() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.login(alice);
        // An empty temp file is enough for an image message; its path is what the page is told
        // when the image is tapped.
        java.io.File picture = java.io.File.createTempFile("pic", ".jpg");
        ImClientProvider.getClient().sendMessage(IMMessage.createImageMessage(picture.getPath(), true, bob));
        // A text message with the type attribute yue is shown as an order item. Tapping it reports
        // only the last bracketed field, A1.
        IMMessage order = IMMessage.createTextMessage("[同意][羽毛球][体育馆][明天][50][A1]", bob);
        order.setStringAttribute("type", "yue");
        ImClientProvider.getClient().sendMessage(order);
        TestAccounts.login(bob);
        IMChatActivity chat = Robolectric.buildActivity(IMChatActivity.class, new Intent(page, IMChatActivity.class)
                .putExtra("userId", alice).putExtra("chatType", 1)).setup().get();
        // Gives the window a second of main-looper time to load its history; row 0 is then the
        // image and row 1 the order.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.widget.ListView list = (android.widget.ListView) chat.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).performClick();
        // Read without polling: the row's click loads the callback before performClick returns.
        assertEquals("javascript:notifyNewMessage('chat_user_img_click', '" + picture.getPath() + "')", AppStart.answer(webView));
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("javascript:notifyNewMessage('hx_chat_item_dingdan_click', 'A1')", AppStart.answer(webView));

        // With the client logged out, tapping a contact makes the list tell the page that the user
        // isn't logged in.
        ImClientProvider.getClient().logout();
        com.calroria.ui.widget.IMContactExpandableListView contacts = new com.calroria.ui.widget.IMContactExpandableListView(page);
        contacts.init(page);
        android.widget.ExpandableListView friends = (android.widget.ExpandableListView) contacts.getChildAt(0);
        // The contact list's adapter is set asynchronously. The loop idles the main looper and
        // sleeps, for up to about two seconds, until it appears.
        for (int i = 0; i < 200 && friends.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        friends.getAdapter().getView(0, null, friends).performClick();
        assertEquals("javascript:notifyNewMessage('hx_error_user_is_not_login', '')", AppStart.answer(webView));
    }

}
