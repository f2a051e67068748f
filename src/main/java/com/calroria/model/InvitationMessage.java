package com.calroria.model;

/**
 * One friend or group notice. status: 1 declined yours, 2 accepted yours, 3 friend request,
 * 4 no longer friend, 5 became friend, 6/7 you accepted/declined, 8 group application, 9/10 you
 * accepted/declined it, 11/12 your application declined/accepted, 13 removed, 14 destroyed,
 * 15 invited into a group. groupId is null for friend notices.
 */
public class InvitationMessage {
    public String from;

    public String name;

    public String avatar;

    public String reason;

    public String groupId;

    public String groupInviter;

    public long time;

    /**
     * Only the codes 1 to 15 listed above have a meaning. The default of zero is none of them.
     */
    public int status;

    public boolean read;
}
