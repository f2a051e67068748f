/*
 * Robolectric tests of the contact screens against the in-process chat server: the friend list
 * grouped by initial with its new-friends badge, adding and blacklisting from the user detail
 * screen, user search by keyword and from the phone book, answering requests, and the blacklist
 * tab. Each test sets up accounts and relations through the client while switching logins, then
 * builds the screen as the account under test and drives its views. Off-thread results are awaited
 * with Views.await, which idles the main looper between checks; two tests instead keep the looper
 * still to show that results reach the list only when the UI thread runs.
 */
package com.calroria.ui;

import static com.calroria.Views.find;
import static com.calroria.Views.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calroria.QueryOnlyProvider;
import com.calroria.R;
import com.calroria.TestAccounts;
import com.calroria.client.ImClient;
import com.calroria.client.ImClientProvider;
import com.calroria.model.IMMessage;
import com.calroria.model.InvitationMessage;
import com.calroria.ui.widget.IMContactExpandableListView;
import com.calroria.ui.widget.IMContactView;
import com.calroria.util.ChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    /**
     * The client every step acts through, as whichever account last logged in.
     */
    private final ImClient client = ImClientProvider.getClient();

    @Test
    public void friendsAreListedByInitialWithTheNewFriendsBadgeAndOpenTheirDetail() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        String carol = TestAccounts.create("carol");
        String dave = TestAccounts.create("dave");
        // befriend ends logged in as the second account, so each acceptance is recorded for alice
        // to see when she logs in.
        TestAccounts.befriend(alice, bob);
        TestAccounts.befriend(alice, carol);
        TestAccounts.login(dave);
        client.addContact(alice, "let's be friends");
        TestAccounts.login(alice);

        // Built as alice; the contact list is found by type within the contact widget.
        IMConversationActivity screen = Robolectric.buildActivity(IMConversationActivity.class).setup().get();
        final ExpandableListView list = find(find(screen.getWindow().getDecorView(), IMContactExpandableListView.class),
                ExpandableListView.class);
        // Three groups: the one holding the new-friends entry, then one per initial, with bob
        // under B and, by the count, carol in the third.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3;
            }
        });
        // Child 0 of group 0 is the new-friends entry; its unread badge must be visible.
        View newFriends = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("新的朋友", ((TextView) newFriends.findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.VISIBLE, newFriends.findViewById(R.id.tvUnread).getVisibility());
        // bob's and carol's acceptances and dave's request
        assertEquals("3", ((TextView) newFriends.findViewById(R.id.tvUnread)).getText().toString());
        // Group 1's header is the upper-case initial of bob's name.
        assertEquals("B", ((TextView) list.getExpandableListAdapter().getGroupView(1, true, null, list)).getText().toString());

        // Clicking the first friend opens the detail screen with that user's name as the username
        // extra.
        list.getExpandableListAdapter().getChildView(1, 0, false, null, list).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(IMUserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(bob, detail.getStringExtra("username"));
    }

    /**
     * Opens the detail screen as for a friend or a stranger: the four flags let a friend be
     * messaged, removed and blacklisted, and a stranger only be added.
     */
    private IMUserDetailActivity detail(String username, boolean friend) {
        return Robolectric.buildActivity(IMUserDetailActivity.class, new Intent().putExtra("username", username)
                .putExtra("canSendMsg", friend).putExtra("canAddFriend", !friend).putExtra("canRemove", friend)
                .putExtra("canBlacklist", friend)).setup().get();
    }

    @Test
    public void aUserIsAddedWithAShortReasonButNotTwiceAndAFriendBlacklisted() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        String eve = TestAccounts.create("eve");
        TestAccounts.befriend(alice, bob);
        TestAccounts.login(eve);
        client.sendMessage(IMMessage.createTextMessage("hello", alice));
        TestAccounts.login(alice);

        IMUserDetailActivity stranger = detail(eve, false);
        // A stranger cannot be messaged, so that button is hidden.
        assertEquals(View.GONE, stranger.findViewById(R.id.btnSendMsg).getVisibility());
        stranger.findViewById(R.id.btnAddFriend).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText reason = (EditText) shadowOf(ask).getView();
        // A long reason; the field must keep no more than 50 characters of it.
        reason.setText("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        assertEquals(50, reason.getText().length());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request is sent off the UI thread; the test waits until the latest dialog shows the
        // exact success message.
        await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
                return "发送请求成功，请耐心等待！".equals(String.valueOf(shadowOf(last).getMessage()));
            }
        });

        // Opened with the stranger flags for someone already a friend, the add button must answer
        // at once with a dialog and send nothing.
        detail(bob, false).findViewById(R.id.btnAddFriend).performClick();
        assertEquals("对方已经是您的好友！", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        IMUserDetailActivity friend = detail(bob, true);
        // Blacklisting asks first; the positive button confirms it.
        friend.findViewById(R.id.btnBlacklist).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Done only when bob is on the blacklist and has also left alice's contact list.
                return client.getBlackListUsernames().contains(bob) && !client.fetchAllContacts(RuntimeEnvironment.getApplication()).contains(bob);
            }
        });

        TestAccounts.login(eve);
        // On eve's side alice's request has status 3 and its reason is cut to 50 characters.
        InvitationMessage request = ChatManager.getInstance().findInvitation(RuntimeEnvironment.getApplication(), alice);
        assertEquals(3, request.status);
        assertEquals(50, request.reason.length());
    }

    @Test
    public void usersAreSearchedFriendsFirstAndANoMatchIsSaid() throws Exception {
        String alice = TestAccounts.create("alice");
        // The z prefix lets the keyword z match bob and eve, while alice's name and digits hold no
        // z.
        String bob = TestAccounts.create("zbob");
        String eve = TestAccounts.create("zeve");
        TestAccounts.befriend(alice, bob);
        TestAccounts.login(eve);
        client.sendMessage(IMMessage.createTextMessage("hello", alice));
        TestAccounts.login(alice);
        ArrayList<String> friends = new ArrayList<String>();
        friends.add(bob);
        // FRIENDS_DATA passes bob as alice's friend; the assertions expect his row first and
        // marked added.
        IMContactSearchActivity search = Robolectric.buildActivity(IMContactSearchActivity.class, new Intent()
                .putExtra("KEY_WORD_HINT", "hint").putExtra("SEARCH_TYPE", "TYPE_CHAT")
                .putStringArrayListExtra("FRIENDS_DATA", friends)).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.listview);

        ((EditText) search.findViewById(R.id.edKeyword)).setText("z");
        search.findViewById(R.id.btnSearch).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // At least three rows: bob, eve and the list's footer row.
                return list.getAdapter().getCount() >= 3;
            }
        });
        assertEquals(bob, ((com.calroria.model.Contact) list.getAdapter().getItem(0)).id);
        assertEquals(eve, ((com.calroria.model.Contact) list.getAdapter().getItem(1)).id);
        assertTrue(((com.calroria.model.Contact) list.getAdapter().getItem(0)).added);

        ((EditText) search.findViewById(R.id.edKeyword)).setText("nobody-here");
        search.findViewById(R.id.btnSearch).performClick();
        final View noData = search.findViewById(R.id.tvNoData);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return noData.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * The phone book: one person with one number, read once the test opens it.
     */
    public static class PhoneBook extends QueryOnlyProvider {
        /**
         * The phone number served for the one contact, set by the test before any query.
         */
        static String number;
        /**
         * Holds every query until the test releases it, so the activity finishes setup before the
         * phone book is read.
         */
        static final CountDownLatch opened = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // Waits up to 10 seconds, then answers whether or not the latch was released.
                opened.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Phone queries get one row with a dash after the third digit, so a number 1123456 is
            // served as 112-3456; the test passes only if that form is matched back to the
            // account.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{number.substring(0, 3) + "-" + number.substring(3)});
                return phones;
            }
            // Any other URI, such as the contact list, gets one person with id 1 named Phil.
            MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            people.addRow(new Object[]{"1", "Phil"});
            return people;
        }
    }

    @Test
    public void phoneContactsWhoChatHereAreAddedToTheUserSearchOnTheUiThread() throws Exception {
        String alice = TestAccounts.create("alice");
        // An all-digit username, 1 followed by the nanoTime, so it can stand in a phone number.
        String phil = TestAccounts.create("1");
        TestAccounts.login(phil);
        client.sendMessage(IMMessage.createTextMessage("hello", alice));
        TestAccounts.login(alice);
        PhoneBook.number = phil;
        // Registers the provider under the contacts authority so the app's contact queries reach
        // PhoneBook.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        // Grants READ_CONTACTS in the shadow application before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        IMContactSearchActivity search = Robolectric.buildActivity(IMContactSearchActivity.class, new Intent()
                .putExtra("KEY_WORD_HINT", "hint").putExtra("SEARCH_TYPE", "TYPE_CHAT")).setup().get();
        ListView list = (ListView) search.findViewById(R.id.listview);
        // Released only after setup has returned.
        PhoneBook.opened.countDown();

        // the phone book is read in the background; until the UI thread runs, the list is as it was (its footer)
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle() && list.getAdapter().getCount() == 1; i++) {
            Thread.sleep(20);
        }
        // The loop ends after about five seconds or once work is queued on the main looper; either
        // way the list must still hold only its footer.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the queued update, putting phil's row above the footer.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(phil, ((com.calroria.model.Contact) list.getAdapter().getItem(0)).id);
    }

    @Test
    public void friendRequestsAreAcceptedOrDeclinedAndTheOtherSideTold() throws Exception {
        String alice = TestAccounts.create("alice");
        String dave = TestAccounts.create("dave");
        String frank = TestAccounts.create("frank");
        TestAccounts.login(dave);
        // Two pending requests to alice, from dave and frank, each with an empty reason.
        client.addContact(alice, "");
        TestAccounts.login(frank);
        client.addContact(alice, "");
        TestAccounts.login(alice);

        ActivityController<IMContactChangeActivity> screen = Robolectric.buildActivity(IMContactChangeActivity.class).setup();
        Activity notices = screen.get();
        ListView list = (ListView) notices.findViewById(R.id.listview);
        // One row's first button and the other row's second; the checks below show dave ends
        // accepted and frank declined.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn0).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn1).performClick();
        // Waits for alice's stored copies to reach 7 for frank and 6 for dave.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ChatManager.getInstance().findInvitation(RuntimeEnvironment.getApplication(), frank).status == 7
                        && ChatManager.getInstance().findInvitation(RuntimeEnvironment.getApplication(), dave).status == 6;
            }
        });
        assertTrue(client.fetchAllContacts(RuntimeEnvironment.getApplication()).contains(dave));
        screen.pause().stop().destroy();

        TestAccounts.login(dave);
        // Dave's copy reads 2, the status a requester sees after acceptance; frank's reads 1.
        assertEquals(2, ChatManager.getInstance().findInvitation(RuntimeEnvironment.getApplication(), alice).status);
        TestAccounts.login(frank);
        assertEquals(1, ChatManager.getInstance().findInvitation(RuntimeEnvironment.getApplication(), alice).status);
    }

    @Test
    public void theBlacklistTabListsAndRemoves() throws Exception {
        String alice = TestAccounts.create("alice");
        final String eve = TestAccounts.create("eve");
        TestAccounts.login(alice);
        // Blacklisted before the main screen opens, so the tab has one entry to list.
        client.addToBlackList(eve);

        // recreate() rebuilds the activity after setup, as on a configuration change.
        Activity main = Robolectric.buildActivity(IMMainActivity.class).setup().recreate().get();
        // turned, the screen shows its one main page
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.container)).getChildCount());
        IMContactView contacts = find(main.getWindow().getDecorView(), IMContactView.class);
        // The right-hand button switches the contact view to its blacklist tab.
        contacts.findViewById(R.id.btnRight).performClick();
        final ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.listview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    // Until the adapter has data a RuntimeException may come from it, which counts
                    // as not ready rather than a failure.
                    return list.getExpandableListAdapter().getChildrenCount(0) == 1;
                } catch (RuntimeException notYet) {
                    return false;
                }
            }
        });
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals(eve, ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.findViewById(R.id.btnRemove).performClick();
        // the row goes once the UI thread runs, not while the list is drawn
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle() && list.getExpandableListAdapter().getChildrenCount(0) == 1; i++) {
            Thread.sleep(20);
        }
        // However the loop ended, the row stays as long as the main looper has not run.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // Idling now lets both the server removal and the list update land.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !client.getBlackListUsernames().contains(eve) && list.getExpandableListAdapter().getChildrenCount(0) == 0;
            }
        });
    }
}
