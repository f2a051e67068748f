/*
 * Wraps an SDK conversation so callers work with IMMessage and IMConversationType instead of SDK
 * types. Message reads fetch SDK messages and wrap each one in a new IMMessage, in the order the
 * SDK returns them. Counts and read marking pass straight through. An ExtraData can be attached
 * with setExtra and is kept only in this wrapper.
 */
package com.calroria.model;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class IMConversation {
    public static enum IMConversationType{
        Chat,
        GroupChat,
        ChatRoom,
        DiscussionGroup,
        HelpDesk
    }
    /**
     * Public, so callers can use the SDK conversation directly alongside the wrapper methods.
     */
    public EMConversation conversation;
    /**
     * Null until setExtra is called; it is never written to the SDK conversation.
     */
    private ExtraData extra;
    public IMConversation(EMConversation conversation){
        this.conversation = conversation;
    }

    public ExtraData getExtra() {
        return extra;
    }

    /**
     * Passes startMsgId and pagesize to the SDK database load, then wraps each returned message
     * into a new list that the caller owns.
     */
    public List<IMMessage> loadMoreMessages(String startMsgId, int pagesize){
        List<EMMessage> emMessages = conversation.loadMoreMsgFromDB(startMsgId, pagesize);
        List<IMMessage> messages = new ArrayList<IMMessage>();
        for (EMMessage msg: emMessages){
            messages.add(new IMMessage(msg));
        }
        return messages;
    }

    public void setExtra(ExtraData extra) {
        this.extra = extra;
    }

    public String getConversationId(){
        return conversation.conversationId();
    }

    public int getUnreadCount(){
        return conversation.getUnreadMsgCount();
    }

    public void markAllMessagesAsRead(){
        conversation.markAllMessagesAsRead();
    }

    /**
     * Builds a new list with new wrappers on every call, so wrappers from two calls are distinct
     * objects even for the same message.
     */
    public List<IMMessage> getAllMessages(){
        List<EMMessage> emMessages = conversation.getAllMessages();
        List<IMMessage> messages = new ArrayList<IMMessage>();
        for (EMMessage msg: emMessages){
            messages.add(new IMMessage(msg));
        }
        return messages;
    }

    /**
     * A null result from the SDK is still wrapped rather than returned as null.
     */
    public IMMessage getLastMessage(){
        return new IMMessage(conversation.getLastMessage());
    }

    public int getMessageCount(){
        return conversation.getAllMsgCount();
    }

    /**
     * Compares the SDK type against each constant in turn and picks the like-named local one. Any
     * SDK type not listed leaves the result null.
     */
    public IMConversationType getType(){
        IMConversationType type = null;
        if(conversation.getType() == EMConversationType.Chat)
            type = IMConversationType.Chat;
        else if(conversation.getType() == EMConversationType.GroupChat)
            type = IMConversationType.GroupChat;
        else if(conversation.getType() == EMConversationType.ChatRoom)
            type = IMConversationType.ChatRoom;
        else if(conversation.getType() == EMConversationType.DiscussionGroup)
            type = IMConversationType.DiscussionGroup;
        else if(conversation.getType() == EMConversationType.HelpDesk)
            type = IMConversationType.HelpDesk;
        return type;
    }
}
