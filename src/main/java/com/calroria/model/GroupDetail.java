/*
 * Wraps an SDK group and forwards each getter to it. It adds a public tag field that callers may
 * set freely.
 */
package com.calroria.model;

import com.hyphenate.chat.EMGroup;

import java.util.List;

public class GroupDetail {
    private EMGroup group;

    /**
     * Kept only in this wrapper; nothing here reads it or writes it into the group.
     */
    public String tag;

    public GroupDetail(EMGroup group){
        this.group = group;
    }

    public String getGroupId(){
        return group.getGroupId();
    }

    public String getGroupName(){
        return group.getGroupName();
    }

    public String getDescription(){
        return group.getDescription();
    }

    public String getOwner(){
        return group.getOwner();
    }

    public boolean isMembersOnly(){
        return group.isMembersOnly();
    }

    public boolean isMemberAllowToInvite(){
        return group.isMemberAllowToInvite();
    }

    public List<String> getAdminList(){
        return group.getAdminList();
    }

    public int getMemberCount(){
        return group.getMemberCount();
    }
}
