/*
 * Implements the IM gateway on the Hyphenate SDK. Each call goes to the matching EMClient manager,
 * and SDK objects come back wrapped in the app's model types. Listener objects are passed straight
 * through, because they extend the SDK listener interfaces. Server reads such as public groups,
 * contacts, joined groups and the blacklist catch HyphenateException, print it and return an empty
 * or unchanged result, while many group and contact changes declare it to the caller. ContactCache
 * holds contact lists, and UiManager is used for logout, the known-user check and the context.
 */
package com.calroria.client;

import android.content.Context;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupInfo;
import com.hyphenate.exceptions.HyphenateException;
import com.imsdk.SdkInitializer;
import com.calroria.listener.ChatRoomCallback;
import com.calroria.listener.ChatRoomListener;
import com.calroria.listener.ConnectionListener;
import com.calroria.listener.ContactListener;
import com.calroria.listener.GroupChangeListener;
import com.calroria.listener.LoginCallback;
import com.calroria.listener.MessageListener;
import com.calroria.model.ChatRoomInfo;
import com.calroria.model.GroupDetail;
import com.calroria.model.GroupOptions;
import com.calroria.model.GroupSummary;
import com.calroria.model.IMConversation;
import com.calroria.model.IMMessage;
import com.calroria.ui.UiManager;
import com.calroria.util.ContactCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImClientImpl implements ImClient {
  @Override
  public void init(Context context, SdkInitializer.InitCallback callback) {
    SdkInitializer.getInstance().init(context, callback);
  }

  @Override
  public IMConversation getConversation(String conversationId, IMConversation.IMConversationType type, boolean createIfNotExists) {
    // Chat is the starting value, so the variable is assigned before the switch; each case maps to
    // the SDK type of the same name. A null type throws NullPointerException at the switch.
    EMConversation.EMConversationType sdkType = EMConversation.EMConversationType.Chat;

    switch (type) {
    case Chat:
      sdkType = EMConversation.EMConversationType.Chat;
      break;
    case GroupChat:
      sdkType = EMConversation.EMConversationType.GroupChat;
      break;
    case ChatRoom:
      sdkType = EMConversation.EMConversationType.ChatRoom;
      break;
    case DiscussionGroup:
      sdkType = EMConversation.EMConversationType.DiscussionGroup;
      break;
    case HelpDesk:
      sdkType = EMConversation.EMConversationType.HelpDesk;
      break;
    }

    // Each call builds a new IMConversation wrapper, so two calls give two distinct wrapper
    // objects.
    return new IMConversation(EMClient.getInstance().chatManager().getConversation(conversationId, sdkType, createIfNotExists));
  }

  @Override
  public IMMessage getMessage(String msgId) {
    return new IMMessage(EMClient.getInstance().chatManager().getMessage(msgId));
  }

  @Override
  public GroupDetail createGroup(String groupName, String desc, String[] allMembers, String reason, GroupOptions option)
      throws HyphenateException {
    return new GroupDetail(EMClient.getInstance().groupManager().createGroup(groupName, desc, allMembers, reason, option));
  }

  @Override
  public String fetchPublicGroups(int pageSize, String cursor, List<GroupSummary> result) {
    // On HyphenateException the error is printed and the caller's cursor comes back unchanged with
    // nothing added. The paging loop in ImUiApplication then sees an empty page and stops.
    try {
      EMCursorResult<EMGroupInfo> response = EMClient.getInstance().groupManager()
          .getPublicGroupsFromServer(pageSize, cursor);

      for (EMGroupInfo group : response.getData()) {
        result.add(new GroupSummary(group));
      }

      // The parameter is overwritten so the single return below serves both the success path and
      // the failure path.
      cursor = response.getCursor();
    } catch (HyphenateException e) {
      e.printStackTrace();
    }

    return cursor;
  }

  @Override
  public List<String> fetchAllContacts(Context context) {
    List<String> result = null;
    try {
      result = EMClient.getInstance().contactManager().getAllContactsFromServer();
      // The cache is written only after a successful fetch. On failure it is left alone and an
      // empty list is returned.
      ContactCache.getInstance().save(context, result);
    } catch (HyphenateException e) {
      e.printStackTrace();
      result = new ArrayList<String>();
    }

    return result;
  }

  @Override
  public void addChatRoomListener(ChatRoomListener listener) {
    EMClient.getInstance().chatroomManager().addChatRoomChangeListener(listener);
  }

  @Override
  public void addConnectionListener(ConnectionListener listener) {
    EMClient.getInstance().addConnectionListener(listener);
  }

  @Override
  public void setContactListener(ContactListener listener) {
    EMClient.getInstance().contactManager().setContactListener(listener);
  }

  @Override
  public void addGroupChangeListener(GroupChangeListener listener) {
    EMClient.getInstance().groupManager().addGroupChangeListener(listener);
  }

  @Override
  public void addMessageListener(MessageListener listener) {
    EMClient.getInstance().chatManager().addMessageListener(listener);
  }

  @Override
  public void markVoiceListened(IMMessage message) {
    EMClient.getInstance().chatManager().setVoiceMessageListened(message.getMessage());
  }

  @Override
  public void joinChatRoom(String roomId, ChatRoomCallback callback) {
    EMClient.getInstance().chatroomManager().joinChatRoom(roomId, callback);
  }

  @Override
  public void ackMessageRead(String conversationId, String msgId) {
    try {
      // A failed read acknowledgement is printed and dropped; the caller is not told.
      EMClient.getInstance().chatManager().ackMessageRead(conversationId, msgId);
    } catch (HyphenateException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void login(String username, String password, LoginCallback callback) {
    EMClient.getInstance().login(username, password, callback);
  }

  @Override
  public void declineGroupApplication(String groupId, String username, String reason) throws 
  HyphenateException {
    // The SDK takes username before groupId, so the two are swapped here.
    EMClient.getInstance().groupManager().declineApplication(username, groupId, reason);
  }

  @Override
  public void addGroupMembers(String groupId, String[] members) throws HyphenateException {
    EMClient.getInstance().groupManager().addUsersToGroup(groupId, members);
  }

  @Override
  public boolean restoreSession() {
    // Both checks must pass; a stored login without a connection returns false and loads nothing.
    if (EMClient.getInstance().isLoggedInBefore() && EMClient.getInstance().isConnected()) {
      // Groups and conversations are loaded before true is returned, so later local reads such as
      // getAllGroups and getAllConversations run after this load.
      EMClient.getInstance().groupManager().loadAllGroups();
      EMClient.getInstance().chatManager().loadAllConversations();

      return true;
    }

    return false;
  }

  @Override
  public boolean deleteConversation(String conversationId, boolean deleteMessage) {
    return EMClient.getInstance().chatManager().deleteConversation(conversationId, deleteMessage);
  }

  @Override
  public GroupDetail getGroup(String groupId) {
    return new GroupDetail(EMClient.getInstance().groupManager().getGroup(groupId));
  }

  @Override
  public void logout() {
    // SDK logout runs first, then UiManager clears its own state.
    EMClient.getInstance().logout(true);
    UiManager.getInstance().reset();
  }

  @Override
  public void removeChatRoomListener(ChatRoomListener listener) {
    EMClient.getInstance().chatroomManager().removeChatRoomListener(listener);
  }

  @Override
  public void removeConnectionListener(ConnectionListener listener) {
    EMClient.getInstance().removeConnectionListener(listener);
  }

  @Override
  public void removeGroupChangeListener(GroupChangeListener listener) {
    EMClient.getInstance().groupManager().removeGroupChangeListener(listener);
  }

  @Override
  public void removeMessageListener(MessageListener listener) {
    EMClient.getInstance().chatManager().removeMessageListener(listener);
  }

  @Override
  public void downloadAttachment(IMMessage message) {
    EMClient.getInstance().chatManager().downloadAttachment(message.getMessage());
  }

  @Override
  public void changeGroupName(String groupId, String groupName) throws HyphenateException {
    EMClient.getInstance().groupManager().changeGroupName(groupId, groupName);
  }

  @Override
  public void inviteUsers(String groupId, String[] invitees) throws HyphenateException {
    // No invitation reason is sent.
    EMClient.getInstance().groupManager().inviteUser(groupId, invitees, null);
  }

  @Override
  public ChatRoomInfo getChatRoom(String roomId) {
    return new ChatRoomInfo(EMClient.getInstance().chatroomManager().getChatRoom(roomId));
  }

  @Override
  public String getCurrentUser() {
    return EMClient.getInstance().getCurrentUser();
  }

  @Override
  public void sendMessage(IMMessage message) {
    EMClient.getInstance().chatManager().sendMessage(message.getMessage());
  }

  @Override
  public void changeGroupDescription(String groupId, String description) throws HyphenateException {
    EMClient.getInstance().groupManager().changeGroupDescription(groupId, description);
  }

  @Override
  public Map<String, IMConversation> getAllConversations() {
    // Builds a new map with the same keys and each value wrapped; changing it does not change the
    // SDK's map.
    Map<String, EMConversation> src = EMClient.getInstance().chatManager().getAllConversations();
    Map<String, IMConversation> dst = new HashMap<String, IMConversation>();

    for (Map.Entry<String, EMConversation> entry : src.entrySet()) {
      dst.put(entry.getKey(), new IMConversation(entry.getValue()));
    }

    return dst;
  }

  @Override
  public void downloadThumbnail(IMMessage message) {
    EMClient.getInstance().chatManager().downloadThumbnail(message.getMessage());
  }

  @Override
  public void leaveChatRoom(String roomId) {
    EMClient.getInstance().chatroomManager().leaveChatRoom(roomId);
  }

  @Override
  public void addContact(String username, String reason) throws HyphenateException {
    EMClient.getInstance().contactManager().addContact(username, reason);
  }

  @Override
  public List<GroupDetail> getJoinedGroups() {
    List<GroupDetail> dst = new ArrayList<GroupDetail>();
    // A failed server fetch is printed and gives an empty list instead of an exception.
    try {
      for (EMGroup src : EMClient.getInstance().groupManager().getJoinedGroupsFromServer()) {
        dst.add(new GroupDetail(src));
      }
    } catch (HyphenateException e) {
      e.printStackTrace();
    }

    return dst;
  }

  @Override
  public void deleteContact(String username) {
    try {
      EMClient.getInstance().contactManager().deleteContact(username);
    } catch (HyphenateException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void applyJoinGroup(String groupId, String reason) throws HyphenateException {
    EMClient.getInstance().groupManager().applyJoinToGroup(groupId, reason);
  }

  @Override
  public List<GroupDetail> getAllGroups() {
    List<GroupDetail> dst = new ArrayList<GroupDetail>();

    // Unlike getJoinedGroups, this reads the SDK's group list through a method that declares no
    // exception.
    for(EMGroup src : EMClient.getInstance().groupManager().getAllGroups()) {
      dst.add(new GroupDetail(src));
    }

    return dst;
  }

  @Override
  public void acceptInvitation(String username) throws HyphenateException {
    EMClient.getInstance().contactManager().acceptInvitation(username);
  }

  @Override
  public void acceptJoinApplication(String username, String groupId) throws HyphenateException {
    EMClient.getInstance().groupManager().acceptApplication(username, groupId);
  }

  @Override
  public GroupDetail addGroupAdmin(String groupId, String admin) throws HyphenateException {
    return new GroupDetail(EMClient.getInstance().groupManager().addGroupAdmin(groupId, admin));
  }

  @Override
  public List<String> getBlackList() {
    List<String> blackList = null;
    try {
      // As with contacts, a failure is printed and gives an empty list.
      blackList = EMClient.getInstance().contactManager().getBlackListFromServer();
    } catch (HyphenateException e) {
      e.printStackTrace();
      blackList = new ArrayList<String>();
    }

    return blackList;
  }

  @Override
  public void declineInvitation(String username) throws HyphenateException {
    EMClient.getInstance().contactManager().declineInvitation(username);
  }

  @Override
  public GroupDetail getGroupFromServer(String groupId) throws HyphenateException {
    return new GroupDetail(EMClient.getInstance().groupManager().getGroupFromServer(groupId));
  }

  @Override
  public GroupDetail removeGroupAdmin(String groupId, String admin) throws HyphenateException {
    return new GroupDetail(EMClient.getInstance().groupManager().removeGroupAdmin(groupId, admin));
  }

  @Override
  public List<String> getBlackListUsernames() {
    return EMClient.getInstance().contactManager().getBlackListUsernames();
  }

  @Override
  public List<String> fetchGroupMembers(String groupId) throws HyphenateException {
    List<String> members = new ArrayList<String>();
    // null marks the first request, which sends an empty-string cursor; each later request sends
    // the cursor from the previous page.
    EMCursorResult<String> result = null;
    final int limit = 100;
    
    do {
      result = EMClient.getInstance().groupManager().
          fetchGroupMembers(groupId, result != null ? result.getCursor() : "", limit);
      
      members.addAll(result.getData());
    } while (result.getData().size() == limit);
    
    return members;
  }

  @Override
  public void removeGroupMember(String username, String groupId) throws HyphenateException {
    EMClient.getInstance().groupManager().removeUserFromGroup(username, groupId);
  }

  @Override
  public GroupDetail changeOwner(String groupId, String newOwner) throws HyphenateException {
    return new GroupDetail(EMClient.getInstance().groupManager().changeOwner(groupId, newOwner));
  }

  @Override
  public void joinGroup(String groupId) throws HyphenateException {
    EMClient.getInstance().groupManager().joinGroup(groupId);
  }

  @Override
  public void leaveGroup(String groupId) throws HyphenateException {
    EMClient.getInstance().groupManager().leaveGroup(groupId);
  }

  @Override
  public void destroyGroup(String groupId) throws HyphenateException {
    EMClient.getInstance().groupManager().destroyGroup(groupId);
  }

  @Override
  public void addToBlackList(String username) throws HyphenateException {
    EMClient.getInstance().contactManager().addUserToBlackList(username, true);
  }

  @Override
  public void removeFromBlackList(String username) {
    try {
      // A failed removal is printed and dropped.
      EMClient.getInstance().contactManager().removeUserFromBlackList(username);
    } catch (HyphenateException e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean isLoggedIn() {
    // Only the stored-login flag is checked, not the connection, unlike restoreSession.
    return EMClient.getInstance().isLoggedInBefore();
  }

  @Override
  public void checkUser(String username) throws HyphenateException {
    // The only test is membership in UiManager's known-user collection; a miss throws
    // USER_NOT_FOUND with the username in the message.
    if (!UiManager.getInstance().knownUsers().contains(username)) {
      throw new HyphenateException(EMError.USER_NOT_FOUND, "unknown user " + username);
    }
  }

  @Override
  public void addContact(String username) {
    // Writes only to the local contact cache, using UiManager's context; no SDK call is made.
    ContactCache.getInstance().add(UiManager.getInstance().getContext(), username);
  }
}
