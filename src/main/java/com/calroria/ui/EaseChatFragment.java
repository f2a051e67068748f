/*
 * Runs one chat screen. initView reads the userId and chatType arguments and wires the send, emoji
 * and voice controls; initData sets the title, binds the message list and registers a message
 * listener that onDestroy removes. Outgoing messages go through sendMessage, which marks group
 * messages, lets the ChatFragmentListener add its push payload, sends through the shared client
 * and refreshes the list. SDK callbacks only trigger a list refresh posted to the UI thread.
 * setListener has to be called before initData and before any send, since both dereference the
 * listener.
 */
package com.calroria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calroria.AppResources;
import com.calroria.client.ImClientProvider;
import com.calroria.listener.MessageListener;
import com.calroria.model.ExtraData;
import com.calroria.model.IMMessage;
import com.calroria.ui.widget.EaseChatMessageList;
import com.calroria.ui.widget.EaseVoiceRecorderView;
import com.calroria.ui.widget.chatrow.ChatRowProvider;
import com.calroria.ui.widget.emojicon.EaseEmojiconMenu;
import com.calroria.ui.widget.emojicon.EaseEmojiconMenuBase;
import com.calroria.util.EaseEmojicon;
import com.calroria.util.EmojiconData;
import com.calroria.util.EmojiconGroup;
import com.calroria.util.EmojiconUtil;
import com.calroria.util.UserInfoLoader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One chat: arguments userId (the user or group) and chatType (1 one-to-one, 2 group). Shows the
 * messages, sends text with emoji and voice, and lets the listener dress each message before it
 * goes out.
 */
public class EaseChatFragment extends EaseBaseFragment {
    private ChatFragmentListener listener;
    private String toChatUsername;
    private int chatType;
    private EaseChatMessageList messageList;
    private EditText editText;
    private EaseEmojiconMenu emojiconMenu;
    private EaseVoiceRecorderView voiceRecorderView;

    private final MessageListener messageListener = new MessageListener() {
        @Override
        public void onReceived(List<IMMessage> messages) {
            for (IMMessage message : messages) {
                // A group message is addressed to the group, so its recipient names the
                // conversation; a one-to-one message names it by its sender. For example, with
                // chatType 2 and toChatUsername g1, a message from u5 to g1 matches.
                String conversationId = chatType == 2 ? message.getTo() : message.getFrom();
                if (toChatUsername.equals(conversationId)) {
                    refreshOnUiThread();
                    // One refresh reloads the whole list, so the rest of the batch is not checked
                    // once a message for this chat is found.
                    return;
                }
            }
        }

        @Override
        public void onCmdReceived(List<IMMessage> messages) {
        }

        @Override
        public void onChanged(IMMessage message, Object change) {
            // Status changes, read receipts and delivery receipts refresh without checking which
            // conversation they belong to, so receipts for other chats also reload this list.
            refreshOnUiThread();
        }

        @Override
        public void onRead(List<IMMessage> messages) {
            refreshOnUiThread();
        }

        @Override
        public void onDelivered(List<IMMessage> messages) {
            refreshOnUiThread();
        }
    };

    public interface ChatFragmentListener {
        ChatRowProvider createChatRowProvider();

        void onChatAvatarClick(String userId);

        boolean onItemLongClick(int position, View view);

        boolean onMessageLongClick(IMMessage message);

        void onMessageResend(IMMessage message);

        /**
         * Sets what a message carries for its receiver's push before it is sent.
         */
        void applyPushPayload(IMMessage message);

        void broadcastUserImageClick(String imagePath);
    }

    public void setListener(ChatFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.ease_fragment_chat, container, false);
    }

    @Override
    protected void initView() {
        toChatUsername = getArguments().getString("userId");
        // A missing chatType means a one-to-one chat. getArguments is used without a null check,
        // so the fragment has to be created with arguments.
        chatType = getArguments().getInt("chatType", 1);
        View view = getView();
        messageList = (EaseChatMessageList) view.findViewById(AppResources.id.list);
        editText = (EditText) view.findViewById(AppResources.id.et_sendmessage);
        voiceRecorderView = (EaseVoiceRecorderView) view.findViewById(AppResources.id.voice_recorder);
        emojiconMenu = (EaseEmojiconMenu) view.findViewById(AppResources.id.emoji_menu);

        view.findViewById(AppResources.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Whitespace-only input is ignored, but the text that is sent keeps its leading
                // and trailing spaces.
                if (!TextUtils.isEmpty(text.trim())) {
                    editText.setText("");
                    sendMessage(IMMessage.createTextMessage(text, toChatUsername));
                }
            }
        });
        view.findViewById(AppResources.id.btn_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiconMenu.setVisibility(emojiconMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        view.findViewById(AppResources.id.btn_voice).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The returned value tells Android whether this touch was consumed, and the
                // recorder decides it. The callback passed in sends the finished file and its
                // length as a voice message to this chat.
                return voiceRecorderView.handleTouch(v, event, new EaseVoiceRecorderView.VoiceRecordListener() {
                    @Override
                    public void onRecordFinished(String filePath, int recordTimes) {
                        sendMessage(IMMessage.createVoiceMessage(filePath, recordTimes, toChatUsername));
                    }
                });
            }
        });

        List<EmojiconGroup> groups = Collections.singletonList(
                new EmojiconGroup(AppResources.drawable.ee_1, Arrays.asList(EmojiconData.getEmojicons())));
        emojiconMenu.init(groups);
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {
            @Override
            public void onEmojiconClicked(EaseEmojicon emojicon) {
                // Appends to the end of the text rather than at the cursor, as a span built from
                // the emoji's text.
                editText.append(EmojiconUtil.getEmojiconSpan(getActivity(), emojicon.getEmojiText()));
            }

            @Override
            public void onDeleteClicked() {
                // A KEYCODE_DEL key-down lets the EditText handle the deletion as it would a
                // delete key press; no key-up is sent.
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
    }

    @Override
    protected void initData() {
        if (chatType == 2) {
            UserInfoLoader.getInstance().loadUserInfo(getActivity(), toChatUsername, new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onLoaded(int index, ExtraData data) {
                    // For a group, the title is set from the value the loader returns for the
                    // group id, whenever it answers.
                    titleBar.setTitle(data.value);
                }
            });
            titleBar.getRightLayout().setVisibility(View.VISIBLE);
            titleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), IMGroupInfoActivity.class)
                            .putExtra("groupId", toChatUsername).putExtra("isChatting", true));
                }
            });
        } else {
            titleBar.setTitle(toChatUsername);
        }
        // The row provider is taken from the listener here, so a listener set after this point is
        // never asked for it.
        messageList.init(toChatUsername, chatType, listener.createChatRowProvider(), new EaseChatMessageList.ChatItemListener() {
            @Override
            public void onBubbleClick(IMMessage message) {
                // Only image messages are forwarded, with the local file path of the image body;
                // other bubble taps do nothing here.
                if (message.getType() == IMMessage.IMType.IMAGE) {
                    listener.broadcastUserImageClick(message.getMessageBody().getImageBody().getLocalUrl());
                }
            }
        });
        // Registered here and removed in onDestroy. Without the removal, the client would keep
        // calling this fragment's listener after the fragment is gone.
        ImClientProvider.getClient().addMessageListener(messageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImClientProvider.getClient().removeMessageListener(messageListener);
    }

    private void sendMessage(IMMessage message) {
        // Only group chats change the chat type the message was created with. This has to happen
        // before the send so the message goes out as a group message.
        if (chatType == 2) {
            message.setChatType(IMMessage.IMChatType.GroupChat);
        }
        // Runs after the chat type is set and before the send, so the listener sees the final
        // message and its payload goes out with it.
        listener.applyPushPayload(message);
        ImClientProvider.getClient().sendMessage(message);
        messageList.refresh();
    }

    private void refreshOnUiThread() {
        // Callbacks can arrive after the fragment is detached, when getActivity is null; the
        // refresh is then skipped.
        if (getActivity() != null) {
            // The list is a view, and Android views may only be changed on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageList.refresh();
                }
            });
        }
    }
}
