/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate;

// Events reach the user they concern while logged in, else at their next login.
public interface EMContactListener {
    void onContactInvited(String username, String reason);

    void onFriendRequestAccepted(String username);

    void onFriendRequestDeclined(String username);

    void onContactAdded(String username);

    void onContactDeleted(String username);
}
