/*
 * Keeps one process-wide UiManager that init binds to the application context; the search,
 * contacts and notification parts read that context, so init has to run first. init installs a
 * notification helper whose tap intent reopens the app with the chat's id and type. It also
 * replaces any earlier message listener, so each received message is handed to the helper once.
 * User search builds on knownUsers, then filters those ids by keyword and pages the matches.
 */
package com.calroria.ui;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.exceptions.HyphenateException;
import com.calroria.client.ImClient;
import com.calroria.client.ImClientProvider;
import com.calroria.listener.MessageListener;
import com.calroria.model.Contact;
import com.calroria.model.ExtraData;
import com.calroria.model.GroupDetail;
import com.calroria.model.GroupSummary;
import com.calroria.model.IMConversation;
import com.calroria.model.IMMessage;
import com.calroria.util.ChatManager;
import com.calroria.util.NotificationHelper;
import com.calroria.util.UserInfoLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the IM module's context and what the screens reach through it: the group search that the
 * application installs, the user search, the new-message notifications and the notice store's
 * SDK listeners.
 */
public class UiManager {
    /**
     * Used both as the page size of user search results and as the number of public groups
     * requested per fetch in knownUsers.
     */
    private static final int USER_PAGE_SIZE = 20;

    private static UiManager instance;

    private Context context;
    private SearchCallback searchCallback;
    private NotificationHelper notificationHelper;
    private MessageListener messageListener;

    public interface SearchCallback {
        void search(String query, SearchResponder responder);
    }

    public interface SearchResponder {
        void respond(Map<String, GroupSummary> groups);
    }

    public interface UserSearchCallback {
        /**
         * Users by id; a null or empty token means this was the last page.
         */
        void onUsersFound(Map<String, Contact> users, String nextPageToken);
    }

    public interface UserSearcher {
        void dispatch(String keyword, String pageToken, UserSearchCallback callback, int page);
    }

    public interface ContactsUi {
        void open();
    }

    public interface NotificationPolicy {
        boolean shouldVibrate(IMMessage message);

        boolean shouldPlayRingtone(IMMessage message);
    }

    private final NotificationPolicy notificationPolicy = new NotificationPolicy() {
        @Override
        public boolean shouldVibrate(IMMessage message) {
            return true;
        }

        @Override
        public boolean shouldPlayRingtone(IMMessage message) {
            return true;
        }
    };

    /**
     * Matches users known to the signed-in user by id or nickname; a comma-separated keyword
     * matches any of its parts, so phone numbers can be looked up at once.
     */
    private final UserSearcher userSearcher = new UserSearcher() {
        @Override
        public void dispatch(String keyword, String pageToken, UserSearchCallback callback, int page) {
            // found is filled only by the loader's callbacks; the paging below reads whatever it
            // holds once loadUserInfo returns.
            final List<Contact> found = new ArrayList<Contact>();
            final List<String> ids = new ArrayList<String>(knownUsers());
            // For example, "Ann, 138" gives the terms "ann" and " 138", which are trimmed below.
            // The data side is lower-cased too, so the match ignores case.
            final String[] terms = keyword.toLowerCase().split(",");
            UserInfoLoader.getInstance().loadUserInfo(context, ids, new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onLoaded(int index, ExtraData data) {
                    for (String term : terms) {
                        term = term.trim();
                        // Empty terms, as from "a,,b" or a trailing comma, are skipped; otherwise
                        // contains would match every user.
                        if (!term.isEmpty() && (data.label.toLowerCase().contains(term) || data.value.toLowerCase().contains(term))) {
                            // The label becomes both the id and the phone, the value becomes the
                            // name and the key becomes the avatar; added is false for every
                            // result.
                            Contact contact = new Contact(data.label, data.value, data.key, false);
                            contact.phone = data.label;
                            found.add(contact);
                            // Stops at the first matching term, so each loaded user is added once
                            // however many terms it matches.
                            break;
                        }
                    }
                }
            });
            // The page token is the index of the first result as a decimal string; a token that is
            // not a number throws NumberFormatException.
            int start = pageToken == null || pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
            int end = Math.min(found.size(), start + USER_PAGE_SIZE);
            Map<String, Contact> users = new LinkedHashMap<String, Contact>();
            // With 45 matches, no token gives 0 to 20 and token "20", then 20 to 40 and token
            // "40", then 40 to 45 and a null token. A token past the end, such as "60", gives end
            // 45 and the empty range 45 to 45 rather than an invalid subList.
            for (Contact contact : found.subList(Math.min(start, end), end)) {
                // Keyed by id, so a later match with the same id replaces the earlier one while
                // keeping its place.
                users.put(contact.id, contact);
            }
            callback.onUsersFound(users, end < found.size() ? String.valueOf(end) : null);
        }
    };

    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public synchronized static UiManager getInstance() {
        if (instance == null) {
            instance = new UiManager();
        }
        return instance;
    }

    /**
     * Posts a notification for each message received while the app is in the background, and
     * attaches the notice store to the SDK.
     */
    public void init(Context context) {
        // The application context is kept because this singleton outlives any activity that calls
        // init.
        this.context = context.getApplicationContext();
        notificationHelper = new NotificationHelper(this.context);
        notificationHelper.setIntentFactory(new NotificationHelper.IntentFactory() {
            @Override
            public Intent createIntent(IMMessage message) {
                // The app's start keeps which chat the tapped notification was for; the page reads
                // it with emGetNotifyClickData.
                boolean group = message.getChatType() == IMMessage.IMChatType.GroupChat;
                // JSONObject.quote escapes the id so the extra stays valid JSON. A group message
                // to g1 gives {"userId":"g1","type":2}, and a one-to-one message from u5 gives
                // {"userId":"u5","type":1}.
                String click = "{\"userId\":" + JSONObject.quote(group ? message.getTo() : message.getFrom())
                        + ",\"type\":" + (group ? 2 : 1) + "}";
                return UiManager.this.context.getPackageManager().getLaunchIntentForPackage(UiManager.this.context.getPackageName())
                        .putExtra("notifyClickData", click);
            }
        });
        ImClient client = ImClientProvider.getClient();
        // Calling init again removes the previous listener first, so messages are not notified
        // twice.
        if (messageListener != null) {
            client.removeMessageListener(messageListener);
        }
        messageListener = new MessageListener() {
            @Override
            public void onReceived(List<IMMessage> messages) {
                for (IMMessage message : messages) {
                    notificationHelper.notifyNewMessage(message);
                }
            }

            @Override
            public void onCmdReceived(List<IMMessage> messages) {
            }

            @Override
            public void onChanged(IMMessage message, Object change) {
            }

            @Override
            public void onRead(List<IMMessage> messages) {
            }

            @Override
            public void onDelivered(List<IMMessage> messages) {
            }
        };
        client.addMessageListener(messageListener);
        ChatManager.getInstance().listen(this.context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * After a logout: the next user's notices and contacts are read under their own name, so only
     * the notifications are left to clear.
     */
    public void reset() {
        // Null until init has run, in which case there is nothing to cancel.
        if (notificationHelper != null) {
            notificationHelper.cancelAll();
        }
    }

    public void setSearchCallback(SearchCallback searchCallback) {
        this.searchCallback = searchCallback;
    }

    public SearchCallback getSearchCallback() {
        return searchCallback;
    }

    public UserSearcher getUserSearcher() {
        return userSearcher;
    }

    /**
     * Opens the conversation and contact lists.
     */
    public ContactsUi getContactsUi() {
        // Returns a new ContactsUi on each call; it reads context when opened, so it works only
        // after init.
        return new ContactsUi() {
            @Override
            public void open() {
                // FLAG_ACTIVITY_NEW_TASK is needed because the stored context is the application
                // context, not an activity.
                context.startActivity(new Intent(context, IMConversationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
    }

    public NotificationPolicy getNotificationPolicy() {
        return notificationPolicy;
    }

    /**
     * Everyone the signed-in user can see through the SDK, except themselves: contacts, the
     * blacklist, chat partners and senders, and the owners, admins and members of joined and
     * public groups.
     */
    public Set<String> knownUsers() {
        ImClient client = ImClientProvider.getClient();
        // A LinkedHashSet removes duplicates while keeping first-seen order: contacts first, then
        // the blacklist, then conversations and groups.
        Set<String> users = new LinkedHashSet<String>(client.fetchAllContacts(context));
        users.addAll(client.getBlackListUsernames());
        for (IMConversation conversation : client.getAllConversations().values()) {
            // Only one-to-one conversation ids are users; other conversation ids are not added,
            // though the senders of their messages are.
            if (conversation.getType() == IMConversation.IMConversationType.Chat) {
                users.add(conversation.getConversationId());
            }
            for (IMMessage message : conversation.getAllMessages()) {
                users.add(message.getFrom());
            }
        }
        Set<String> groupIds = new LinkedHashSet<String>();
        for (GroupDetail group : client.getAllGroups()) {
            groupIds.add(group.getGroupId());
        }
        List<GroupSummary> publicGroups = new ArrayList<GroupSummary>();
        String cursor = null;
        int size;
        // Fetches public groups page by page for as long as each call adds a full page. With 47
        // public groups the calls add 20, 20 and 7, then stop; with exactly 40, a third call adds
        // 0 and stops.
        do {
            size = publicGroups.size();
            cursor = client.fetchPublicGroups(USER_PAGE_SIZE, cursor, publicGroups);
        } while (publicGroups.size() - size == USER_PAGE_SIZE);
        for (GroupSummary group : publicGroups) {
            groupIds.add(group.getGroupId());
        }
        // Joined groups and public groups are merged by id first, so a joined public group is
        // fetched only once.
        for (String groupId : groupIds) {
            // A group that fails to load is logged and skipped; the other groups still contribute.
            try {
                GroupDetail group = client.getGroupFromServer(groupId);
                users.add(group.getOwner());
                users.addAll(group.getAdminList());
                users.addAll(client.fetchGroupMembers(groupId));
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
        // The signed-in user and any null id from the client's lists are dropped last, after every
        // source has been merged.
        users.remove(client.getCurrentUser());
        users.remove(null);
        return users;
    }
}
