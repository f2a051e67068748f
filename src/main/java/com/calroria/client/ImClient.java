/*
 * Declares the app's single gateway to the IM service: sign-in and session, conversations and
 * messages, contacts and blacklist, groups and chat rooms, and listener registration. Methods that
 * declare HyphenateException pass server failures to the caller; the rest declare no checked
 * exception. Callers get the instance from ImClientProvider. ImUiApplication calls init first and
 * starts the UI layer only from its callback.
 */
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

public interface ImClient {
  /**
   * Completion is reported through the callback; ImUiApplication starts UiManager from it.
   */
  public void init(Context context, SdkInitializer.InitCallback callback);

  /**
   * The outcome arrives through the LoginCallback, not a return value.
   */
  public void login(String username, String password, LoginCallback callback);

  /**
   * Reads from the server. The implementation also saves the list to the contact cache and returns
   * an empty list on failure.
   */
  public List<String> fetchAllContacts(Context context);

  public GroupDetail changeOwner(String groupId, String newOwner) throws HyphenateException;

  public void destroyGroup(String groupId) throws HyphenateException;

  public void leaveGroup(String groupId) throws HyphenateException;

  /**
   * type must not be null, because the implementation switches on it.
   */
  public IMConversation getConversation(String conversationId, IMConversation.IMConversationType type, boolean createIfNotExists);

  public IMMessage getMessage(String msgId);

  public void joinChatRoom(String roomId, ChatRoomCallback callback);

  public void ackMessageRead(String conversationId, String msgId);

  public boolean deleteConversation(String conversationId, boolean deleteMessage);

  public GroupDetail createGroup(String groupName, String desc, String[] allMembers, String reason, GroupOptions option)
      throws HyphenateException;

  public GroupDetail getGroup(String groupId);

  public void downloadAttachment(IMMessage message);

  public void changeGroupName(String groupId, String groupName) throws HyphenateException;

  public void inviteUsers(String groupId, String[] invitees) throws HyphenateException;

  public ChatRoomInfo getChatRoom(String roomId);

  public void sendMessage(IMMessage message);

  public void joinGroup(String groupId) throws HyphenateException;

  /**
   * The arguments are groupId then username, the reverse of acceptJoinApplication; the
   * implementation swaps them for the SDK.
   */
  public void declineGroupApplication(String groupId, String username, String reason) throws HyphenateException;

  public void addGroupMembers(String groupId, String[] newmembers) throws HyphenateException;

  public void changeGroupDescription(String groupId, String description) throws HyphenateException;

  public Map<String, IMConversation> getAllConversations();

  public void downloadThumbnail(IMMessage message);

  public void addChatRoomListener(ChatRoomListener listener);

  public void addGroupChangeListener(GroupChangeListener listener);

  public void addMessageListener(MessageListener listener);

  public void logout();

  public void removeChatRoomListener(ChatRoomListener listener);

  public void removeConnectionListener(ConnectionListener listener);

  public void removeGroupChangeListener(GroupChangeListener listener);

  public void removeMessageListener(MessageListener listener);

  public void setContactListener(ContactListener listener);

  public void leaveChatRoom(String roomId);

  public void markVoiceListened(IMMessage message);

  public void addConnectionListener(ConnectionListener listener);

  /**
   * Sends a contact request with a reason. The one-argument overload only records the name in the
   * local contact cache.
   */
  public void addContact(String username, String reason) throws HyphenateException;

  public List<GroupDetail> getJoinedGroups();

  public void deleteContact(String username);

  public void applyJoinGroup(String groupId, String reason) throws HyphenateException;

  public List<GroupDetail> getAllGroups();

  public void acceptInvitation(String username) throws HyphenateException;

  public void acceptJoinApplication(String username, String groupId) throws HyphenateException;

  public GroupDetail addGroupAdmin(String groupId, String admin) throws HyphenateException;

  /**
   * Reads from the server and returns an empty list on failure; getBlackListUsernames asks the SDK
   * directly and declares no exception.
   */
  public List<String> getBlackList();

  public void declineInvitation(String username) throws HyphenateException;

  public GroupDetail getGroupFromServer(String groupId) throws HyphenateException;

  public GroupDetail removeGroupAdmin(String groupId, String admin) throws HyphenateException;

  public List<String> getBlackListUsernames();

  public String getCurrentUser();

  /**
   * True only when the SDK reports an earlier login and a live connection. In that case it loads
   * groups and conversations into memory before returning.
   */
  public boolean restoreSession();

  /**
   * Appends one page to publicGroups and returns the cursor for the next page. The search in
   * ImUiApplication passes null for the first page.
   */
  public String fetchPublicGroups(int pageSize, String cursor, List<GroupSummary> publicGroups);

  /**
   * Collects all pages of members.
   */
  public List<String> fetchGroupMembers(String groupId) throws HyphenateException;

  /**
   * The arguments are username then groupId.
   */
  public void removeGroupMember(String username, String groupId) throws HyphenateException;

  public void addToBlackList(String username) throws HyphenateException;

  public void removeFromBlackList(String username);

  /**
   * Checks only for an earlier login and not the connection, so it can be true while
   * restoreSession is false.
   */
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
