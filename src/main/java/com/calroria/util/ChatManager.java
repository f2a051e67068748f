/*
 * Keeps friend and group notices for the signed-in user, cached in memory and stored as a JSON
 * array under that user's name in one preferences file. listen attaches SDK listeners whose events
 * all go through add. add records a notice, fills in a name and avatar through UserInfoLoader,
 * saves the whole list and sends a local broadcast. The cache is reloaded whenever the signed-in
 * user changes, so each read or save goes through getInvitationMessages.
 */
package com.calroria.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.calroria.client.ImClient;
import com.calroria.client.ImClientProvider;
import com.calroria.listener.ContactListener;
import com.calroria.listener.GroupChangeListener;
import com.calroria.model.ExtraData;
import com.calroria.model.InvitationMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's friend and group notices, kept per user in preferences. It turns the
 * SDK's contact and group events into notices and announces each change as a local broadcast.
 */
public class ChatManager {
    /**
     * Created on first use and kept for the life of the process.
     */
    private static ChatManager instance;

    /**
     * The user whose notices the cache holds; it is also the preferences key used on save.
     */
    private String user;
    private List<InvitationMessage> invitations;
    /**
     * Kept so that a later listen can remove it before attaching a new one.
     */
    private GroupChangeListener groupListener;

    public synchronized static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * The stored list itself, oldest first; callers change entries and then save.
     */
    public synchronized List<InvitationMessage> getInvitationMessages(Context context) {
        String current = ImClientProvider.getClient().getCurrentUser();
        // Reloads on first use or when the signed-in user has changed, with a null-safe
        // comparison, so one user's notices never stay in the cache for another.
        if (invitations == null || (current == null ? user != null : !current.equals(user))) {
            user = current;
            invitations = new ArrayList<InvitationMessage>();
            try {
                // String.valueOf turns a null user into the key "null" rather than throwing.
                JSONArray array = new JSONArray(preferences(context).getString(String.valueOf(user), "[]"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    InvitationMessage msg = new InvitationMessage();
                    // Text fields go through string(), so JSON nulls and missing keys come back as
                    // null rather than text.
                    msg.from = string(item, "from");
                    msg.name = string(item, "name");
                    msg.avatar = string(item, "avatar");
                    msg.reason = string(item, "reason");
                    msg.groupId = string(item, "groupId");
                    msg.groupInviter = string(item, "groupInviter");
                    // getLong, getInt and getBoolean throw if a key is missing; the catch then
                    // keeps the entries parsed so far and drops the rest.
                    msg.time = item.getLong("time");
                    msg.status = item.getInt("status");
                    msg.read = item.getBoolean("read");
                    invitations.add(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return invitations;
    }

    /**
     * Writes the whole list each time; a user change before the call reloads and saves the new
     * user's list.
     */
    public synchronized void saveInvitations(Context context) {
        JSONArray array = new JSONArray();
        try {
            for (InvitationMessage msg : getInvitationMessages(context)) {
                // org.json's put removes the key when the value is null, so null fields are left
                // out and read back as null through string().
                array.put(new JSONObject().put("from", msg.from).put("name", msg.name).put("avatar", msg.avatar)
                        .put("reason", msg.reason).put("groupId", msg.groupId).put("groupInviter", msg.groupInviter)
                        .put("time", msg.time).put("status", msg.status).put("read", msg.read));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes to disk in the background; the in-memory list is already current.
        preferences(context).edit().putString(String.valueOf(user), array.toString()).apply();
    }

    /**
     * The newest friend notice from this user, or null.
     */
    public synchronized InvitationMessage findInvitation(Context context, String from) {
        List<InvitationMessage> list = getInvitationMessages(context);
        // Scans from the end because the list is oldest first; notices without a groupId are the
        // friend notices.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).groupId == null && from.equals(list.get(i).from)) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * Broadcasts the action with extras action (the status) and id (the group, else the user);
     * receivers get it on the main thread.
     */
    public void notifyChanged(Context context, InvitationMessage msg, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("action", msg.status);
        // Group notices are identified by the group, friend notices by the user.
        intent.putExtra("id", msg.groupId != null ? msg.groupId : msg.from);
        // A local broadcast reaches only receivers in this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Attaches the SDK contact and group listeners, in place of those attached before.
     */
    public synchronized void listen(final Context context) {
        ImClient client = ImClientProvider.getClient();
        // The group listener is added rather than set, so the old one must be removed or each
        // event would be recorded twice.
        if (groupListener != null) {
            client.removeGroupChangeListener(groupListener);
        }
        // Each listener maps one SDK event to one fixed status: 3 for an incoming request, 2
        // accepted, 1 declined, 5 added and 4 deleted.
        client.setContactListener(new ContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                add(context, username, null, null, 3, reason, null);
            }

            @Override
            public void onFriendRequestAccepted(String username) {
                add(context, username, null, null, 2, null, null);
            }

            @Override
            public void onFriendRequestDeclined(String username) {
                add(context, username, null, null, 1, null, null);
            }

            @Override
            public void onContactAdded(String username) {
                // a request or its acceptance already tells of the new friend
                InvitationMessage last = findInvitation(context, username);
                // A new friend whose newest notice has status 2, 3 or 6 gets no extra notice; for
                // example, a request (3) and then its onContactAdded leave one notice.
                if (last == null || (last.status != 2 && last.status != 3 && last.status != 6)) {
                    add(context, username, null, null, 5, null, null);
                }
            }

            @Override
            public void onContactDeleted(String username) {
                add(context, username, null, null, 4, null, null);
            }
        });
        // Group events use statuses 8, 12, 11, 15, 13 and 14, with the group's id and, where the
        // event gives one, its name.
        groupListener = new GroupChangeListener() {
            @Override
            public void onRequestToJoinReceived(String groupId, String groupName, String applicant, String reason) {
                // The applicant is stored both as sender and as groupInviter.
                add(context, applicant, groupId, groupName, 8, reason, applicant);
            }

            @Override
            public void onRequestToJoinAccepted(String groupId, String groupName, String accepter) {
                add(context, accepter, groupId, groupName, 12, null, null);
            }

            @Override
            public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {
                add(context, decliner, groupId, groupName, 11, reason, null);
            }

            @Override
            public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
                add(context, inviter, groupId, null, 15, inviteMessage, inviter);
            }

            @Override
            public void onUserRemoved(String groupId, String groupName) {
                // These events name no user, so from is null and the broadcast's id falls back to
                // the group.
                add(context, null, groupId, groupName, 13, null, null);
            }

            @Override
            public void onGroupDestroyed(String groupId, String groupName) {
                add(context, null, groupId, groupName, 14, null, null);
            }
        };
        client.addGroupChangeListener(groupListener);
    }

    /**
     * A friend notice is named after the user, a group notice after the group; without a name
     * the user's or group's is looked up.
     */
    private void add(Context context, String from, String groupId, String name, int status, String reason, String groupInviter) {
        // Builds the notice, fills in its name and avatar, appends it, saves the list and
        // broadcasts the change.
        final InvitationMessage msg = new InvitationMessage();
        msg.from = from;
        msg.groupId = groupId;
        msg.status = status;
        msg.reason = reason;
        msg.groupInviter = groupInviter;
        msg.time = System.currentTimeMillis();
        msg.name = name;
        // Looks up the group for group notices and the user for friend notices; if the callback
        // runs after the save below, the stored copy gets the name and avatar only at the next
        // save.
        UserInfoLoader.getInstance().loadUserInfo(context, groupId != null ? groupId : from, new UserInfoLoader.UserInfoCallback() {
            @Override
            public void onLoaded(int index, ExtraData data) {
                // A group name given by the event is kept, and only a missing one is taken from
                // the lookup.
                if (msg.name == null) {
                    msg.name = data.value;
                }
                msg.avatar = data.key;
            }
        });
        // Listener threads call add, so the append and the save share one lock with the other
        // synchronized methods.
        synchronized (this) {
            getInvitationMessages(context).add(msg);
            saveInvitations(context);
        }
        // The action string follows the kind of notice, so contact screens and group screens can
        // listen separately.
        notifyChanged(context, msg, groupId != null ? "action_group_changed" : "action_contact_changed");
    }

    private static String string(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so either reads as null.
        return json.isNull(key) ? null : json.optString(key);
    }

    private static SharedPreferences preferences(Context context) {
        // One file for all users; each user's list sits under their own key.
        return context.getSharedPreferences("ChatManager", Context.MODE_PRIVATE);
    }
}
