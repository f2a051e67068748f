/*
 * A successful result is cast to EMChatRoom, wrapped in a new ChatRoomInfo and passed to
 * onRoomJoinedInfo; error handling is left to subclasses.
 */
package com.calroria.listener;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.calroria.model.ChatRoomInfo;

public abstract class ChatRoomCallback implements EMValueCallBack {
  @Override
  public void onSuccess(Object object) {
    onRoomJoined((EMChatRoom) object);
  }

  public void onRoomJoined(EMChatRoom room) {
    onRoomJoinedInfo(new ChatRoomInfo(room));
  }

  public abstract void onRoomJoinedInfo(ChatRoomInfo room);
}
