/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// The server's group: every reader sees its current state.
public class EMGroup {
    final String groupId;
    volatile String name;
    volatile String description;
    volatile String owner;
    final EMGroupManager.EMGroupStyle style;
    final int maxUsers;
    final Set<String> admins = new LinkedHashSet<String>();
    final Set<String> members = new LinkedHashSet<String>();
    final Set<String> applicants = new LinkedHashSet<String>();

    EMGroup(String groupId, String name, String description, String owner, EMGroupManager.EMGroupStyle style, int maxUsers) {
        this.groupId = groupId;
        this.name = name;
        this.description = description;
        this.owner = owner;
        this.style = style;
        this.maxUsers = maxUsers;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isMembersOnly() {
        return style != EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
    }

    public boolean isMemberAllowToInvite() {
        return style == EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
    }

    public synchronized List<String> getAdminList() {
        return new ArrayList<String>(admins);
    }

    public synchronized int getMemberCount() {
        return 1 + admins.size() + members.size();
    }

    synchronized boolean contains(String user) {
        return owner.equals(user) || admins.contains(user) || members.contains(user);
    }

    synchronized boolean canManage(String user) {
        return owner.equals(user) || admins.contains(user);
    }

    // Owner, admins and members.
    synchronized List<String> everyone() {
        List<String> all = new ArrayList<String>();
        all.add(owner);
        all.addAll(admins);
        all.addAll(members);
        return all;
    }
}
