package com.calroria.client;

import android.content.Context;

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

import java.util.List;
import java.util.Map;

/**
 * App-level IM API; methods that declare HyphenateException pass server failures to the caller,
 * while the others log them or return empty results.
 */
public interface ImClient {
  public void init(Context context, SdkInitializer.InitCallback callback);

  /**
   * Reports the result through the callback, not a return value.
   */
  public void login2(String username, String password, LoginCallback callback);

  /**
   * Returns an empty list, not null, when the server fetch fails.
   */
  public List<String> fetchAllContacts(Context context);

  public GroupDetail changeOwner2(String groupId, String newOwner) throws HyphenateException;

  public void destroyGroup2(String groupId) throws HyphenateException;

  public void leaveGroup2(String groupId) throws HyphenateException;

  /**
   * createIfNotExists controls whether an unknown conversation is created.
   */
  public IMConversation getConversation2(String conversationId, IMConversation.IMConversationType type, boolean createIfNotExists);

  public IMMessage getMessage2(String msgId);

  public void joinChatRoom2(String roomId, ChatRoomCallback callback);

  public void ackMessageRead2(String conversationId, String msgId);

  /**
   * deleteMessage also removes the conversation's stored messages.
   */
  public boolean deleteConversation2(String conversationId, boolean deleteMessage);

  public GroupDetail createGroup2(String groupName, String desc, String[] allMembers, String reason, GroupOptions option)
      throws HyphenateException;

  public GroupDetail getGroup2(String groupId);

  public void downloadAttachment2(IMMessage message);

  public void changeGroupName2(String groupId, String gName) throws HyphenateException;

  public void inviteUsers(String groupId, String[] invitees) throws HyphenateException;

  public ChatRoomInfo getChatRoom2(String roomId);

  public void sendMessage2(IMMessage message);

  public void joinGroup2(String groupId) throws HyphenateException;

  public void declineGroupApplication(String groupId, String username, String reason) throws HyphenateException;

  public void addGroupMembers(String groupId, String[] newmembers) throws HyphenateException;

  public void changeGroupDescription2(String groupId, String description) throws HyphenateException;

  /**
   * Returns a new map keyed by conversation id.
   */
  public Map<String, IMConversation> getAllConversations2();

  public void downloadThumbnail2(IMMessage message);

  public void addChatRoomListener(ChatRoomListener listener);

  public void addGroupChangeListener2(GroupChangeListener listener);

  public void addMessageListener2(MessageListener listener);

  public void logout2();

  public void removeChatRoomListener2(ChatRoomListener listener);

  public void removeConnectionListener(ConnectionListener listener);

  public void removeGroupChangeListener2(GroupChangeListener listener);

  public void removeMessageListener2(MessageListener listener);

  public void setContactListener2(ContactListener listener);

  public void leaveChatRoom2(String roomId);

  public void markVoiceListened(IMMessage message);

  public void addConnectionListener(ConnectionListener listener);

  public void addContact2(String username, String reason) throws HyphenateException;

  /**
   * Swallows server errors and may return a partial or empty list.
   */
  public List<GroupDetail> getJoinedGroups();

  public void deleteContact(String username);

  public void applyJoinGroup(String groupId, String reason) throws HyphenateException;

  public List<GroupDetail> getAllGroups2();

  public void acceptInvitation2(String groupId) throws HyphenateException;

  public void acceptJoinApplication(String username, String groupId) throws HyphenateException;

  public GroupDetail addGroupAdmin2(String groupId, String admin) throws HyphenateException;

  /**
   * Server fetch; empty list on failure.
   */
  public List<String> getBlackList();

  public void declineInvitation2(String groupId) throws HyphenateException;

  public GroupDetail getGroupFromServer(String groupId) throws HyphenateException;

  public GroupDetail removeGroupAdmin2(String groupId, String admin) throws HyphenateException;

  /**
   * Local read without a server request.
   */
  public List<String> getBlackListUsernames2();

  public String getCurrentUser();

  /**
   * True only if logged in before and currently connected; it also loads groups and conversations.
   */
  public boolean restoreSession();

  /**
   * Appends one page to the list and returns the cursor for the next page; a null cursor starts
   * from the first page.
   */
  public String fetchPublicGroups(int i, String cursor, List<GroupSummary> publicGroups);

  /**
   * Collects all pages of members; the argument is a group id despite its name.
   */
  public List<String> fetchGroupMembers2(String username) throws HyphenateException;

  /**
   * The first argument is the member and the second the group.
   */
  public void removeGroupMember(String username, String username2) throws HyphenateException;

  public void addToBlackList(String username) throws HyphenateException;

  public void removeFromBlackList(String username);

  public boolean isLoggedIn();

  /**
   * Throws unless the username is another user whom the signed-in user can see.
   */
  public void checkUser(String username) throws HyphenateException;

  /**
   * Records an accepted friend in the local contact list.
   */
  public void addContact(String username);
}
