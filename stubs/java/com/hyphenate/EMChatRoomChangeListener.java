/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate;

public interface EMChatRoomChangeListener {
    void onMemberJoined(String roomId, String participant);

    void onMemberExited(String roomId, String roomName, String participant);
}
