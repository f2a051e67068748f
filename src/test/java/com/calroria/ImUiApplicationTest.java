/*
 * Robolectric tests that drive the chat client against the in-process chat server through several
 * fresh accounts, switching the signed-in user with TestAccounts.login between steps so that each
 * side of an exchange can be checked. One test creates groups and runs the public group search
 * through a latch-based helper. Another has one account ask for friendship and checks the stored
 * invitation, the local broadcast and the notice the requester gets back. The last checks that a
 * message becomes a notification only after the app's one activity has been paused and stopped.
 */
package com.calroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.chat.EMGroupManager;
import com.calroria.client.ImClient;
import com.calroria.client.ImClientProvider;
import com.calroria.model.GroupOptions;
import com.calroria.model.GroupSummary;
import com.calroria.model.IMMessage;
import com.calroria.model.InvitationMessage;
import com.calroria.ui.UiManager;
import com.calroria.util.ChatManager;
import com.calroria.util.ContactCache;
import com.calroria.util.ContactSearchService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImUiApplicationTest {
    /**
     * Robolectric's application, used as the context for the broadcast manager, the notification
     * service and the chat-manager lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The client every step acts through; which account it acts as depends on the most recent
     * TestAccounts.login call.
     */
    private final ImClient client = ImClientProvider.getClient();

    @Test
    public void publicGroupSearchFindsMatchesAcrossPagesAndNothingForAnEmptyQuery() throws Exception {
        // group() acts as the current account, so the owner must be logged in before any group is
        // made.
        TestAccounts.login(TestAccounts.create("owner"));
        // A nanoTime suffix keeps these names apart from other groups on the server, so the search
        // below can only match groups made here.
        String tag = "Club" + System.nanoTime();
        // Five public groups that need approval, named tag0 to tag4; these are the matches the
        // search must return.
        for (int i = 0; i < 5; i++) {
            group(tag + i, EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval);
        }
        // A private group whose name also starts with the tag; the expected count of five means it
        // must stay out of the results.
        group(tag + "x", EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite);
        // A public open group named with the tag lower-cased; it too falls outside the expected
        // five, so matching is case-sensitive as asserted.
        group(tag.toLowerCase(), EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin);

        // Blocks until the search service calls back with one map of every match.
        Map<String, GroupSummary> found = search(tag);
        // Five from the loop, none from the private group and none from the lower-case name.
        assertEquals(5, found.size());
        for (GroupSummary group : found.values()) {
            assertTrue(group.getGroupName().startsWith(tag));
        }
        // An empty query must answer with an empty map rather than with every group.
        assertTrue(search("").isEmpty());
    }

    @Test
    public void anIncomingFriendRequestBecomesAnUnreadNoticeAndABroadcast() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.login(alice);
        // As alice, ask bob for friendship with the reason "hello"; the request is checked later
        // from bob's side.
        client.addContact(bob, "hello");
        final List<Intent> broadcasts = new ArrayList<Intent>();
        // Registered before bob logs in, so the broadcast raised when the request reaches him is
        // caught; the receiver runs on the main looper.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("action_contact_changed"));

        TestAccounts.login(bob);
        // LocalBroadcastManager delivers through the main looper, so its queued work must run
        // before the list can hold anything.
        shadowOf(Looper.getMainLooper()).idle();
        InvitationMessage request = ChatManager.getInstance().findInvitation(app, alice);
        // Bob's stored copy has status 3, the reason and the requester's name, and is still
        // unread.
        assertEquals(3, request.status);
        assertEquals("hello", request.reason);
        assertEquals(alice, request.name);
        assertFalse(request.read);
        // Exactly one broadcast, whose action extra repeats the status 3 and whose id extra names
        // the requester.
        assertEquals(1, broadcasts.size());
        assertEquals(3, broadcasts.get(0).getIntExtra("action", 0));
        assertEquals(alice, broadcasts.get(0).getStringExtra("id"));

        // accepted as the notice screen does it: the requester hears of it once
        client.acceptInvitation(alice);
        // Right after these two calls the cache must already count alice as a friend.
        client.addContact(alice);
        assertTrue(ContactCache.getInstance().isFriend(app, alice));
        // Back as alice, only bob's notices are kept; exactly one must exist despite the two calls
        // above.
        TestAccounts.login(alice);
        List<InvitationMessage> notices = new ArrayList<InvitationMessage>();
        for (InvitationMessage notice : ChatManager.getInstance().getInvitationMessages(app)) {
            if (bob.equals(notice.from)) {
                notices.add(notice);
            }
        }
        assertEquals(1, notices.size());
        // The requester's copy holds status 2, unlike the 3 bob saw.
        assertEquals(2, notices.get(0).status);
    }

    @Test
    public void onlyAMessageReceivedInTheBackgroundPostsANotification() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.login(alice);
        // Sent as alice before bob has logged in; bob receives it at his next login, while the
        // screen below is resumed.
        client.sendMessage(IMMessage.createTextMessage("seen in the app", bob));
        // The push title in the em_apns_ext attribute is what the notification must show as its
        // text.
        IMMessage message = IMMessage.createTextMessage("hi there", bob);
        message.setJsonAttribute("em_apns_ext", new JSONObject().put("em_push_title", "alice: hi there"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A resumed activity puts the app in the foreground when bob logs in and gets the first
        // message.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        TestAccounts.login(bob);
        // No notification while a screen is in the foreground.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Pausing and stopping the only activity sends the app to the background before the second
        // message.
        screen.pause().stop();
        TestAccounts.login(alice);
        client.sendMessage(message);
        TestAccounts.login(bob);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Only the background message notified, so the count is 1.
        assertEquals(1, notifications.size());
        assertEquals("alice: hi there", shadowOf(notifications.get(0)).getContentText());
    }

    /**
     * Makes the callback-style search blocking: respond stores the map and releases the latch, and
     * the list carries the map out of the anonymous class, which can only capture final locals.
     */
    private Map<String, GroupSummary> search(String query) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Map<String, GroupSummary>> result = new ArrayList<Map<String, GroupSummary>>();
        ContactSearchService.dispatchCallback(query, new UiManager.SearchResponder() {
            @Override
            public void respond(Map<String, GroupSummary> groups) {
                result.add(groups);
                done.countDown();
            }
        });
        // Fails instead of hanging if no answer comes within 10 seconds; only the first map
        // delivered is returned.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get(0);
    }

    /**
     * Creates a group as the logged-in account with no initial members and empty strings for the
     * other text arguments; only the style varies.
     */
    private void group(String name, EMGroupManager.EMGroupStyle style) throws Exception {
        GroupOptions options = new GroupOptions();
        options.style = style;
        client.createGroup(name, "", new String[0], "", options);
    }
}
