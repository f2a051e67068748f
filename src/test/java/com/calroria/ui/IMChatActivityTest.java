/*
 * Drives the chat screen under Robolectric with accounts from TestAccounts and the shared
 * ImClient. It checks that typed text and recorded voice are listed and delivered, and that stored
 * image, location, voice and the two custom "type" messages each render with their own row class.
 * It also checks that a group chat opens group info and that a one-to-one chat finishes on a
 * contact-change broadcast for its peer. Each test switches who is logged in with
 * TestAccounts.login, so what one account sends is read back by logging in as the other. After
 * each UI action the main looper is advanced so posted sends and list refreshes run before
 * asserting.
 */
package com.calroria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calroria.R;
import com.calroria.TestAccounts;
import com.calroria.client.ImClient;
import com.calroria.client.ImClientProvider;
import com.calroria.model.GroupDetail;
import com.calroria.model.GroupOptions;
import com.calroria.model.IMMessage;
import com.calroria.ui.widget.EaseTitleBar;
import com.calroria.ui.widget.EaseVoiceRecorderView;
import com.calroria.ui.widget.chatrow.ChatRowAiHelpCell;
import com.calroria.ui.widget.chatrow.ChatRowYueCell;
import com.calroria.ui.widget.chatrow.EaseChatRowImage;
import com.calroria.ui.widget.chatrow.EaseChatRowLocation;
import com.calroria.ui.widget.chatrow.EaseChatRowVoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IMChatActivityTest {
    /**
     * Every test sends and reads through this one client while TestAccounts.login changes the
     * account it acts for, so the account logged in at the moment of a call decides which side's
     * conversations it returns.
     */
    private final ImClient client = ImClientProvider.getClient();

    @Test
    public void aTypedMessageIsListedAndReachesThePeerWithTheSendersPushTitle() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.login(alice);

        // chatType 1 opens a one-to-one chat with the peer named by userId; the group test passes
        // 2 with a group id instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class)
                .putExtra("userId", bob).putExtra("chatType", 1);
        // setup() takes the activity through create, start and resume, so the input field, send
        // button and list exist before text is typed.
        ActivityController<IMChatActivity> controller = Robolectric.buildActivity(IMChatActivity.class, intent).setup();
        IMChatActivity chat = controller.get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hi [:D]");
        chat.findViewById(R.id.btn_send).performClick();
        // The send and the list refresh are posted to the main looper; advancing it one second
        // lets both run before the row count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());

        // turned, the screen shows its one chat, which still sends
        chat = controller.recreate().get();
        // After re-creation the container must hold exactly one child, so the chat was not stacked
        // a second time beside the restored one.
        assertEquals(1, ((ViewGroup) chat.findViewById(R.id.container)).getChildCount());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hi [:D]");
        chat.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two rows: the message sent before re-creation plus this one, so history survives
        // re-creation and the restored screen still sends.
        assertEquals(2, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());

        TestAccounts.login(bob);
        // Conversations are keyed by the peer's id, so from bob's side the conversation with alice
        // is found under alice.
        IMMessage received = client.getAllConversations().get(alice).getLastMessage();
        assertEquals("hi [:D]", received.getMessageBody().getTextBody().getMessage());
        // The sender's id travels in the nickname attribute; the empty default makes the assertion
        // fail if the attribute is missing.
        assertEquals(alice, received.getStringAttribute("nickname", ""));
        // The push title is sender, a colon, and the text with the emoticon code replaced by a
        // placeholder word: alice sending "hi [:D]" gives alice + ":hi [表情]".
        assertEquals(alice + ":hi [表情]", received.getJsonObjectAttribute("em_apns_ext").getString("em_push_title"));
    }
    /**
     * Opens a chat for a user or group id and chat type, then runs the main looper for a second so
     * the history has loaded before the caller reads the list.
     */
    private IMChatActivity open(String userId, int chatType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class)
                .putExtra("userId", userId).putExtra("chatType", chatType);
        IMChatActivity chat = Robolectric.buildActivity(IMChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return chat;
    }

    @Test
    public void theHistoryShowsEveryKindAndANewMessageAppearsWhileOpen() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.login(alice);
        // One empty temp file serves as the source for both the image and the voice message; only
        // the row class is checked, not the media.
        File picture = File.createTempFile("pic", ".jpg");
        client.sendMessage(IMMessage.createImageMessage(picture.getPath(), true, bob));
        client.sendMessage(IMMessage.createLocationMessage(31.2, 121.5, "外滩", bob));
        client.sendMessage(IMMessage.createVoiceMessage(picture.getPath(), 3, bob));
        // This and the next message are plain text messages; only their "type" attribute, "yue" or
        // "aiHelp", selects ChatRowYueCell or ChatRowAiHelpCell.
        IMMessage order = IMMessage.createTextMessage("[同意][羽毛球][体育馆][明天][50][A1]", bob);
        order.setStringAttribute("type", "yue");
        client.sendMessage(order);
        IMMessage help = IMMessage.createTextMessage("[q][试试这个]", bob);
        help.setStringAttribute("type", "aiHelp");
        client.sendMessage(help);
        // Everything was sent as alice; opening the chat as bob shows the history from the
        // receiving side.
        TestAccounts.login(bob);

        IMChatActivity chat = open(alice, 1);
        ListView list = (ListView) chat.findViewById(R.id.list);
        // Expected row classes in send order, so adapter position i holds the i-th message sent,
        // oldest first.
        Class<?>[] rows = {EaseChatRowImage.class, EaseChatRowLocation.class, EaseChatRowVoice.class, ChatRowYueCell.class,
                ChatRowAiHelpCell.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], list.getAdapter().getView(i, null, list).getClass());
        }
        // Position 1 is the location message; its row text is a prefix followed by the address
        // given when it was created.
        assertEquals("[位置] 外滩", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.tv_chatcontent)).getText().toString());

        // Alice sends again while bob's chat is open; once bob is logged back in and the looper
        // runs, the open list must grow from five rows to six.
        TestAccounts.login(alice);
        client.sendMessage(IMMessage.createTextMessage("still there?", bob));
        TestAccounts.login(bob);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void aVoiceIsRecordedAndSentAndAnEmptyTextIsNot() throws Exception {
        String alice = TestAccounts.create("alice");
        String bob = TestAccounts.create("bob");
        TestAccounts.login(alice);
        // External storage is marked mounted so the recorder has somewhere to put its voice file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IMChatActivity chat = open(bob, 1);
        // Send is clicked with an empty input; the final count of one shows that this click added
        // nothing.
        chat.findViewById(R.id.btn_send).performClick();
        View voice = chat.findViewById(R.id.btn_voice);
        // The recorder's voice file path is read only after this down event has started recording.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        EaseVoiceRecorderView recorder = (EaseVoiceRecorderView) chat.findViewById(R.id.voice_recorder);
        // Writing 512 bytes gives this recording a non-empty file; the second recording gets no
        // such write and is refused.
        new FileOutputStream(recorder.getVoiceFilePath()).write(new byte[512]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The up event is stamped 1200 ms after the down event, after two seconds of looper time
        // have passed.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(IMMessage.IMType.VOICE, ((IMMessage) list.getAdapter().getItem(0)).getType());

        // a recording that wrote nothing, as one without the microphone leaves, is not sent
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second recording's file was never written, so it is answered with the permission
        // toast and the list stays at one row.
        assertEquals(chat.getString(R.string.Recording_without_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aGroupChatOpensTheGroupAndAChatClosesWhenTheFriendGoes() throws Exception {
        String alice = TestAccounts.create("alice");
        TestAccounts.login(alice);
        GroupOptions options = new GroupOptions();
        // An empty member array creates a group whose only member is its creator.
        GroupDetail group = client.createGroup("team", "", new String[0], "", options);
        IMChatActivity groupChat = open(group.getGroupId(), 2);
        EaseTitleBar bar = (EaseTitleBar) groupChat.findViewById(R.id.title_bar);
        // Tapping the right side of the title bar must start group info with this group's id as
        // the groupId extra.
        bar.getRightLayout().performClick();
        Intent info = shadowOf(groupChat).getNextStartedActivity();
        assertEquals(IMGroupInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(group.getGroupId(), info.getStringExtra("groupId"));

        IMChatActivity chat = open("carol", 1);
        // The screen is expected to finish after a contact-change broadcast whose action is 4 and
        // whose id is this chat's peer; a group-change broadcast is sent before it.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("action_group_changed"));
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("action_contact_changed")
                .putExtra("action", 4).putExtra("id", "carol"));
        // idle() delivers the local broadcasts before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isFinishing());
    }

}
