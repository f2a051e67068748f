package com.calroria.util;

import com.calroria.listener.Callback;
import com.calroria.model.ExtraData;

/**
 * One row of the contact list: an avatar URL or a bundled image, a name, a badge count and the
 * action run when the row is tapped.
 */
public class ContactItem {
    public String avatarUrl;

    /**
     * Stays 0 when the item is built from a URL. avatarUrl stays null when it is built from a
     * resource.
     */
    public int avatarRes;

    public String name;

    /**
     * Starts at 0, and callback starts null. Neither constructor sets them.
     */
    public int unreadCount;

    public ExtraData data;

    public Callback callback;

    public ContactItem(String avatarUrl, String name, ExtraData data) {
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.data = data;
    }

    public ContactItem(int avatarRes, String name, ExtraData data) {
        this.avatarRes = avatarRes;
        this.name = name;
        this.data = data;
    }
}
