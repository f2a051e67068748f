package com.calroria.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calroria.R;
import com.calroria.TestAccounts;
import com.calroria.client.ImClient;
import com.calroria.client.ImClientProvider;
import com.calroria.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IMChatActivityTest {
    private final ImClient client = ImClientProvider.getClient();

    @Test
    public void aTypedMessageIsListedAndReachesThePeerWithTheSendersPushTitle() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.login(alice);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class)
                .putExtra("userId", bob).putExtra("chatType", 1);
        IMChatActivity chat = Robolectric.buildActivity(IMChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hi [:D]");
        chat.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());

        TestAccounts.login(bob);
        IMMessage received = client.getAllConversations2().get(alice).getLastMessage();
        assertEquals("hi [:D]", received.getMessageBody().getTextBody().getMessage());
        assertEquals(alice, received.getStringAttribute("nickname", ""));
        assertEquals(alice + ":hi [表情]", received.getJsonObjectAttribute("em_apns_ext").getString("em_push_title"));
    }
}
