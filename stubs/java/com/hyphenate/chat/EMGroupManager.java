/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite,
        EMGroupStylePrivateMemberCanInvite,
        EMGroupStylePublicJoinNeedApproval,
        EMGroupStylePublicOpenJoin
    }

    public static class EMGroupOptions {
        public int maxUsers = 200;
        public EMGroupStyle style = EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
    }

    private final EMClient client;
    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
            throws HyphenateException {
        String me = client.requireUser();
        EMGroup group = new EMGroup(UUID.randomUUID().toString().replace("-", ""), groupName, desc, me,
                option.style, option.maxUsers);
        synchronized (client) {
            groups.put(group.groupId, group);
        }
        add(group, me, allMembers, reason);
        return group;
    }

    // Groups live in memory for the whole process: nothing to load.
    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        String me = client.getCurrentUser();
        List<EMGroup> mine = new ArrayList<EMGroup>();
        synchronized (client) {
            for (EMGroup group : groups.values()) {
                if (me != null && group.contains(me)) {
                    mine.add(group);
                }
            }
        }
        return mine;
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        client.requireUser();
        return getAllGroups();
    }

    public EMGroup getGroup(String groupId) {
        synchronized (client) {
            return groups.get(groupId);
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        client.requireUser();
        return group(groupId);
    }

    // Public groups only, pageSize at a time; the cursor is the index of the next one.
    public EMCursorResult<EMGroupInfo> getPublicGroupsFromServer(int pageSize, String cursor) throws HyphenateException {
        client.requireUser();
        List<EMGroupInfo> all = new ArrayList<EMGroupInfo>();
        synchronized (client) {
            for (EMGroup group : groups.values()) {
                if (group.style == EMGroupStyle.EMGroupStylePublicJoinNeedApproval
                        || group.style == EMGroupStyle.EMGroupStylePublicOpenJoin) {
                    all.add(new EMGroupInfo(group.groupId, group.name));
                }
            }
        }
        return page(all, cursor, pageSize);
    }

    // The plain members (not owner or admins), pageSize at a time.
    public EMCursorResult<String> fetchGroupMembers(String groupId, String cursor, int pageSize) throws HyphenateException {
        client.requireUser();
        EMGroup group = group(groupId);
        List<String> members;
        synchronized (group) {
            members = new ArrayList<String>(group.members);
        }
        return page(members, cursor, pageSize);
    }

    private static <T> EMCursorResult<T> page(List<T> all, String cursor, int pageSize) {
        int start = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int end = Math.min(all.size(), start + pageSize);
        List<T> data = new ArrayList<T>(all.subList(Math.min(start, end), end));
        return new EMCursorResult<T>(data, String.valueOf(end));
    }

    public void joinGroup(String groupId) throws HyphenateException {
        String me = client.requireUser();
        EMGroup group = group(groupId);
        if (group.style != EMGroupStyle.EMGroupStylePublicOpenJoin) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "this group takes applications only");
        }
        synchronized (group) {
            if (group.contains(me)) {
                throw new HyphenateException(EMError.GROUP_ALREADY_JOINED, "already a member");
            }
            checkRoom(group, 1);
            group.members.add(me);
        }
    }

    public void applyJoinToGroup(final String groupId, final String reason) throws HyphenateException {
        final String me = client.requireUser();
        final EMGroup group = group(groupId);
        if (group.style != EMGroupStyle.EMGroupStylePublicJoinNeedApproval) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "this group takes no applications");
        }
        List<String> managers;
        synchronized (group) {
            if (group.contains(me)) {
                throw new HyphenateException(EMError.GROUP_ALREADY_JOINED, "already a member");
            }
            group.applicants.add(me);
            managers = new ArrayList<String>(group.admins);
            managers.add(0, group.owner);
        }
        for (String manager : managers) {
            client.notify(manager, new EMClient.Event() {
                @Override
                public void deliver() {
                    for (EMGroupChangeListener listener : listeners) {
                        listener.onRequestToJoinReceived(groupId, group.name, me, reason);
                    }
                }
            });
        }
    }

    public void acceptApplication(String username, final String groupId) throws HyphenateException {
        final String me = client.requireUser();
        final EMGroup group = managed(groupId, me);
        synchronized (group) {
            if (!group.applicants.contains(username)) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "no application from " + username);
            }
            checkRoom(group, 1);
            group.applicants.remove(username);
            group.members.add(username);
        }
        client.notify(username, new EMClient.Event() {
            @Override
            public void deliver() {
                for (EMGroupChangeListener listener : listeners) {
                    listener.onRequestToJoinAccepted(groupId, group.name, me);
                }
            }
        });
    }

    public void declineApplication(String username, final String groupId, final String reason) throws HyphenateException {
        final String me = client.requireUser();
        final EMGroup group = managed(groupId, me);
        synchronized (group) {
            if (!group.applicants.remove(username)) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "no application from " + username);
            }
        }
        client.notify(username, new EMClient.Event() {
            @Override
            public void deliver() {
                for (EMGroupChangeListener listener : listeners) {
                    listener.onRequestToJoinDeclined(groupId, group.name, me, reason);
                }
            }
        });
    }

    public void addUsersToGroup(String groupId, String[] newMembers) throws HyphenateException {
        String me = client.requireUser();
        add(managed(groupId, me), me, newMembers, null);
    }

    public void inviteUser(String groupId, String[] beInvitedUsernames, String reason) throws HyphenateException {
        String me = client.requireUser();
        EMGroup group = group(groupId);
        if (!group.canManage(me) && !(group.isMemberAllowToInvite() && group.contains(me))) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "you may not invite to this group");
        }
        add(group, me, beInvitedUsernames, reason);
    }

    // Invitees join at once and hear of it.
    private void add(final EMGroup group, final String inviter, String[] users, final String reason) throws HyphenateException {
        List<String> added = new ArrayList<String>();
        for (String user : users) {
            client.requireAccount(user);
        }
        synchronized (group) {
            for (String user : users) {
                if (!group.contains(user) && !added.contains(user)) {
                    added.add(user);
                }
            }
            checkRoom(group, added.size());
            group.members.addAll(added);
            group.applicants.removeAll(added);
        }
        for (String user : added) {
            client.notify(user, new EMClient.Event() {
                @Override
                public void deliver() {
                    for (EMGroupChangeListener listener : listeners) {
                        listener.onAutoAcceptInvitationFromGroup(group.groupId, inviter, reason);
                    }
                }
            });
        }
    }

    public void removeUserFromGroup(String username, final String groupId) throws HyphenateException {
        String me = client.requireUser();
        final EMGroup group = managed(groupId, me);
        synchronized (group) {
            if (username.equals(group.owner) || !(group.members.remove(username) || group.admins.remove(username))) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, username + " can't be removed");
            }
        }
        client.notify(username, new EMClient.Event() {
            @Override
            public void deliver() {
                for (EMGroupChangeListener listener : listeners) {
                    listener.onUserRemoved(groupId, group.name);
                }
            }
        });
    }

    public EMGroup addGroupAdmin(String groupId, String admin) throws HyphenateException {
        EMGroup group = owned(groupId);
        synchronized (group) {
            if (!group.members.remove(admin)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, admin + " is no member");
            }
            group.admins.add(admin);
        }
        return group;
    }

    public EMGroup removeGroupAdmin(String groupId, String admin) throws HyphenateException {
        EMGroup group = owned(groupId);
        synchronized (group) {
            if (!group.admins.remove(admin)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, admin + " is no admin");
            }
            group.members.add(admin);
        }
        return group;
    }

    public EMGroup changeOwner(String groupId, String newOwner) throws HyphenateException {
        EMGroup group = owned(groupId);
        synchronized (group) {
            if (!group.members.remove(newOwner) && !group.admins.remove(newOwner)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, newOwner + " is no member");
            }
            group.members.add(group.owner);
            group.owner = newOwner;
        }
        return group;
    }

    public void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
        managed(groupId, client.requireUser()).name = changedGroupName;
    }

    public void changeGroupDescription(String groupId, String description) throws HyphenateException {
        managed(groupId, client.requireUser()).description = description;
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        String me = client.requireUser();
        EMGroup group = group(groupId);
        synchronized (group) {
            if (me.equals(group.owner)) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the owner can't leave; destroy the group");
            }
            if (!group.members.remove(me) && !group.admins.remove(me)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, "not a member");
            }
        }
    }

    public void destroyGroup(final String groupId) throws HyphenateException {
        String me = client.requireUser();
        final EMGroup group = owned(groupId);
        synchronized (client) {
            groups.remove(groupId);
        }
        for (String user : group.everyone()) {
            if (user.equals(me)) {
                continue;
            }
            client.notify(user, new EMClient.Event() {
                @Override
                public void deliver() {
                    for (EMGroupChangeListener listener : listeners) {
                        listener.onGroupDestroyed(groupId, group.name);
                    }
                }
            });
        }
    }

    List<String> membersFor(String groupId, String sender) throws HyphenateException {
        EMGroup group = group(groupId);
        if (!group.contains(sender)) {
            throw new HyphenateException(EMError.GROUP_NOT_JOINED, "not a member of " + groupId);
        }
        return group.everyone();
    }

    private EMGroup group(String groupId) throws HyphenateException {
        EMGroup group = getGroup(groupId);
        if (group == null) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "no group " + groupId);
        }
        return group;
    }

    private EMGroup managed(String groupId, String user) throws HyphenateException {
        EMGroup group = group(groupId);
        if (!group.canManage(user)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner or an admin may do this");
        }
        return group;
    }

    private EMGroup owned(String groupId) throws HyphenateException {
        EMGroup group = group(groupId);
        if (!group.owner.equals(client.requireUser())) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner may do this");
        }
        return group;
    }

    private static void checkRoom(EMGroup group, int more) throws HyphenateException {
        if (group.maxUsers > 0 && group.getMemberCount() + more > group.maxUsers) {
            throw new HyphenateException(EMError.GROUP_MEMBERS_FULL, "the group is full");
        }
    }
}
