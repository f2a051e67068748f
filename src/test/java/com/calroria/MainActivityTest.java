/*
 * Robolectric test of start-up routing: with no session MainActivity starts the login screen,
 * logging in through that form leads to the conversation screen, and a later MainActivity launch
 * goes straight there. A message is sent as alice before the session ends, so bob's conversation
 * list has exactly one row to check.
 */
package com.calroria;

import static com.calroria.Views.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calroria.client.ImClient;
import com.calroria.client.ImClientProvider;
import com.calroria.model.IMMessage;
import com.calroria.ui.IMConversationActivity;
import com.calroria.ui.IMLoginActivity;
import com.calroria.ui.widget.IMConversationListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ImClient client = ImClientProvider.getClient();

    @Test
    public void opensLoginWithoutASessionAndTheConversationsOnceLoggedIn() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.login(alice);
        client.sendMessage(IMMessage.createTextMessage("hello bob", bob));
        // Ending the session is what must route MainActivity to the login screen.
        client.logout();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started activities instead of launching them; the next one is read
        // from the shadow.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IMLoginActivity.class.getName(), next.getComponent().getClassName());

        // Built from the very intent MainActivity started, so any extras it set arrive.
        IMLoginActivity login = Robolectric.buildActivity(IMLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.edUsername)).setText(bob);
        ((EditText) login.findViewById(R.id.edPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        // Runs the work the click queued on the main looper, after which the conversation screen's
        // start is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IMConversationActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A fresh launch, now with bob's session, skips login.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(IMConversationActivity.class.getName(), next.getComponent().getClassName());
        IMConversationActivity conversations = Robolectric.buildActivity(IMConversationActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = find(conversations.getWindow().getDecorView(), IMConversationListView.class);
        // One conversation, bob's with alice, whose row shows alice's name and the last message.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(alice, ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("hello bob", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
    }

}
