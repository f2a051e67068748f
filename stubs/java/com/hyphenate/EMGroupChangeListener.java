/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate;

// Events reach the user they concern while logged in, else at their next login.
public interface EMGroupChangeListener {
    void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason);

    void onRequestToJoinAccepted(String groupId, String groupName, String accepter);

    void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason);

    void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage);

    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroyed(String groupId, String groupName);
}
