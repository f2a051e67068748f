/*
 * Wraps SDK group info for listings, exposing its id and name. toString is forwarded so printing
 * shows the SDK's text.
 */
package com.calroria.model;

import com.hyphenate.chat.EMGroupInfo;

public class GroupSummary {
    private EMGroupInfo groupInfo;

    public GroupSummary(EMGroupInfo groupInfo){
        this.groupInfo = groupInfo;
    }

    public String getGroupId() {
        return groupInfo.getGroupId();
    }

    public String getGroupName() {
        return groupInfo.getGroupName();
    }

    @Override
    public String toString(){
        return groupInfo.toString();
    }
}
