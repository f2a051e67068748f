/*
 * Covers the login screen and the conversation list. A failed login must show a toast, keep the
 * screen open and refill both fields on the next start. The list must put the newest conversation
 * first, show its last text and unread count, refresh when a message arrives, open a one-to-one
 * chat on tap and delete a conversation after a confirmed long press. Logging the same account in
 * again must finish the open list screen. The send helper logs in as the sender each time, so
 * tests log in as the reader before looking.
 */
package com.calroria.ui;

import static com.calroria.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calroria.R;
import com.calroria.TestAccounts;
import com.calroria.client.ImClient;
import com.calroria.client.ImClientProvider;
import com.calroria.listener.LoginCallback;
import com.calroria.model.IMMessage;
import com.calroria.ui.widget.IMConversationListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IMConversationActivityTest {
    private final ImClient client = ImClientProvider.getClient();

    /**
     * The 2 ms pause gives each message a later time than the one before, which the newest-first
     * ordering depends on; the sender is left logged in.
     */
    private void send(String from, String to, String text) throws InterruptedException {
        Thread.sleep(2);
        TestAccounts.login(from);
        client.sendMessage(IMMessage.createTextMessage(text, to));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aWrongPasswordIsToldAndTheFieldsAreRemembered() throws Exception {
        String bob = TestAccounts.create("bob");
        // Logging out first makes the login screen start without a session.
        client.logout();
        IMLoginActivity login = Robolectric.buildActivity(IMLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edUsername)).setText(bob);
        ((EditText) login.findViewById(R.id.edPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text is the app's fixed login-failure message.
        assertEquals("登录失败，请检查用户名和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());

        // A fresh login screen must show the user name and the wrong password, so both fields are
        // saved even when login fails.
        IMLoginActivity again = Robolectric.buildActivity(IMLoginActivity.class).setup().get();
        assertEquals(bob, ((EditText) again.findViewById(R.id.edUsername)).getText().toString());
        assertEquals("wrong", ((EditText) again.findViewById(R.id.edPassword)).getText().toString());
    }

    @Test
    public void theListIsNewestFirstRefreshesOnAMessageOpensAChatAndDeletesOne() throws Exception {
        String alice = TestAccounts.create("alice");
        String carol = TestAccounts.create("carol");
        String bob = TestAccounts.create("bob");
        send(alice, bob, "hello from alice");
        // Carol sends last, so her conversation is row 0 with one unread message.
        send(carol, bob, "hi [:D]");
        TestAccounts.login(bob);
        IMConversationActivity screen = Robolectric.buildActivity(IMConversationActivity.class).setup().get();
        ListView list = find(screen.getWindow().getDecorView(), IMConversationListView.class);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(carol, text(first, R.id.tvName));
        assertEquals("hi [:D]", text(first, R.id.tvContent));
        assertEquals("1", text(first, R.id.tvUnread));

        // Alice's new message moves her conversation to row 0 once bob is logged in again and the
        // main looper has run.
        send(alice, bob, "are you there?");
        TestAccounts.login(bob);
        shadowOf(Looper.getMainLooper()).idle();
        first = list.getAdapter().getView(0, null, list);
        assertEquals(alice, text(first, R.id.tvName));
        assertEquals("are you there?", text(first, R.id.tvContent));

        first.performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(alice, chat.getStringExtra("userId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));

        // populateItems lays out the child views so getChildAt works; child 1 is carol's row
        // because alice is now first.
        shadowOf(list).populateItems();
        // the long press is taken by the delete dialog, not passed on as a tap
        assertTrue(list.getChildAt(1).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog must remove carol's conversation from both the list and the
        // client.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(!client.getAllConversations().containsKey(carol));
    }

    @Test
    public void loggingInElsewhereClosesTheScreens() throws Exception {
        String bob = TestAccounts.create("bob");
        TestAccounts.login(bob);
        IMConversationActivity screen = Robolectric.buildActivity(IMConversationActivity.class).setup().get();
        // Logging the same account in again stands for a login elsewhere; the assertion follows
        // the call without running the looper, so the screen must already be finishing.
        client.login(bob, "secret", new LoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String message) {
            }
        });
        assertTrue(screen.isFinishing());
    }
}
