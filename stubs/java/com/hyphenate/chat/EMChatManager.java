/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String user = client.getCurrentUser();
        if (user == null) {
            return null;
        }
        return conversation(user, id, type, createIfNotExists);
    }

    public EMConversation getConversation(String id) {
        Map<String, EMConversation> map = getAllConversations();
        synchronized (map) {
            return map.get(id);
        }
    }

    public EMMessage getMessage(String messageId) {
        Map<String, EMConversation> map = getAllConversations();
        synchronized (map) {
            for (EMConversation conversation : map.values()) {
                EMMessage message = conversation.find(messageId);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    // Conversations live in memory for the whole process: nothing to load.
    public void loadAllConversations() {
    }

    // The logged-in user's conversations by id; readers lock the map while they walk it.
    public Map<String, EMConversation> getAllConversations() {
        String user = client.getCurrentUser();
        return user == null ? Collections.<String, EMConversation>emptyMap() : client.conversationsOf(user);
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        Map<String, EMConversation> map = getAllConversations();
        synchronized (map) {
            for (EMConversation conversation : map.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    /**
     * The deleteMessages argument is ignored and only the conversation entry leaves the map,
     * whereas the SDK also deletes that conversation's stored messages when it is true.
     */
    public boolean deleteConversation(String username, boolean deleteMessages) {
        Map<String, EMConversation> map = getAllConversations();
        synchronized (map) {
            return map.remove(username) != null;
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
    }

    // Tells the sender that the logged-in user has read the message.
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        client.requireUser();
        Map<String, EMConversation> senderConversations = client.conversationsOf(to);
        final List<EMMessage> read = new ArrayList<EMMessage>();
        synchronized (senderConversations) {
            for (EMConversation conversation : senderConversations.values()) {
                EMMessage message = conversation.find(messageId);
                if (message != null && message.direct == EMMessage.Direct.SEND) {
                    message.acked = true;
                    read.add(message);
                }
            }
        }
        if (!read.isEmpty()) {
            client.notify(to, new EMClient.Event() {
                @Override
                public void deliver() {
                    for (EMMessageListener listener : listeners) {
                        listener.onMessageRead(read);
                    }
                }
            });
        }
    }

    // Files are shared in this process: the attachment is there once asked for.
    public void downloadAttachment(EMMessage message) {
        EMFileMessageBody body = (EMFileMessageBody) message.body;
        body.downloadStatus = new java.io.File(body.localUrl).exists()
                ? EMFileMessageBody.EMDownloadStatus.SUCCESSED : EMFileMessageBody.EMDownloadStatus.FAILED;
        finishDownload(message, body.downloadStatus);
    }

    public void downloadThumbnail(EMMessage message) {
        EMImageMessageBody body = (EMImageMessageBody) message.body;
        body.thumbnailStatus = new java.io.File(body.localUrl).exists()
                ? EMFileMessageBody.EMDownloadStatus.SUCCESSED : EMFileMessageBody.EMDownloadStatus.FAILED;
        finishDownload(message, body.thumbnailStatus);
    }

    private void finishDownload(EMMessage message, EMFileMessageBody.EMDownloadStatus status) {
        EMCallBack callback = message.statusCallback;
        if (callback == null) {
            return;
        }
        if (status == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
            message.progress = 100;
            callback.onSuccess();
        } else {
            callback.onError(EMError.GENERAL_ERROR, "file not found");
        }
    }

    public void sendMessage(final EMMessage message) {
        // Delivery runs on the calling thread, so statusCallback fires before this call returns,
        // unlike the SDK, which sends in the background and reports later on its own thread.
        message.status = EMMessage.Status.INPROGRESS;
        String sender;
        List<String> receivers;
        EMConversation.EMConversationType type;
        try {
            sender = client.requireUser();
            if (message.chatType == EMMessage.ChatType.GroupChat) {
                type = EMConversation.EMConversationType.GroupChat;
                receivers = client.groupManager().membersFor(message.to, sender);
            } else if (message.chatType == EMMessage.ChatType.ChatRoom) {
                type = EMConversation.EMConversationType.ChatRoom;
                receivers = client.chatroomManager().membersFor(message.to, sender);
            } else {
                type = EMConversation.EMConversationType.Chat;
                client.requireAccount(message.to);
                if (client.contactManager().blocks(message.to, sender)) {
                    throw new HyphenateException(EMError.USER_PERMISSION_DENIED, "the receiver blocks you");
                }
                receivers = Collections.singletonList(message.to);
            }
        } catch (HyphenateException e) {
            message.status = EMMessage.Status.FAIL;
            if (message.statusCallback != null) {
                message.statusCallback.onError(e.getErrorCode(), e.getMessage());
            }
            return;
        }
        conversation(sender, message.to, type, true).add(message);
        for (String receiver : receivers) {
            if (receiver.equals(sender)) {
                continue;
            }
            final EMMessage copy = message.receivedCopy();
            String conversationId = type == EMConversation.EMConversationType.Chat ? sender : message.to;
            conversation(receiver, conversationId, type, true).add(copy);
            client.notify(receiver, new EMClient.Event() {
                @Override
                public void deliver() {
                    for (EMMessageListener listener : listeners) {
                        listener.onMessageReceived(Collections.singletonList(copy));
                    }
                }
            });
        }
        message.delivered = true;
        message.progress = 100;
        message.status = EMMessage.Status.SUCCESS;
        if (message.statusCallback != null) {
            message.statusCallback.onSuccess();
        }
    }

    private EMConversation conversation(String user, String id, EMConversation.EMConversationType type, boolean create) {
        Map<String, EMConversation> map = client.conversationsOf(user);
        synchronized (map) {
            EMConversation conversation = map.get(id);
            if (conversation == null && create) {
                conversation = new EMConversation(id, type);
                map.put(id, conversation);
            }
            return conversation;
        }
    }
}
