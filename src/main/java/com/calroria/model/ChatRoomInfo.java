/*
 * Read-only wrapper over an SDK chat room that exposes its id and name by forwarding each call.
 */
package com.calroria.model;

import com.hyphenate.chat.EMChatRoom;

public class ChatRoomInfo {
    private EMChatRoom chatRoom;
    public ChatRoomInfo(EMChatRoom chatRoom){
        this.chatRoom = chatRoom;
    }

    public String getId(){
        return this.chatRoom.getId();
    }

    public String getName(){
        return this.chatRoom.getName();
    }
}
