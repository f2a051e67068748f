/*
 * Abstract app-level name for the SDK's chat-room change listener, adding no behaviour.
 */
package com.calroria.listener;

import com.hyphenate.EMChatRoomChangeListener;

public abstract class ChatRoomListener implements EMChatRoomChangeListener {
}
