package com.calroria.model;

/**
 * A user or group in search results; added tells whether it is already a friend or a joined
 * group. contactName is the phone-book name matched through phone.
 */
public class Contact {
    public String id;

    public String name;

    public String avatar;

    public boolean added;

    public String contactName;

    public String phone;

    /**
     * contactName and phone start null. Callers set them after construction when they have them.
     */
    public Contact(String id, String name, String avatar, boolean added) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.added = added;
    }
}
