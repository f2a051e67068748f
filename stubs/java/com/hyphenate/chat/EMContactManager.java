/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
    private final EMClient client;
    private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();
    // target -> (requester -> reason)
    private final Map<String, Map<String, String>> requests = new HashMap<String, Map<String, String>>();
    private volatile EMContactListener listener;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    public List<String> getAllContactsFromServer() throws HyphenateException {
        String me = client.requireUser();
        synchronized (client) {
            return new ArrayList<String>(EMClient.setOf(contacts, me));
        }
    }

    public void addContact(final String username, final String reason) throws HyphenateException {
        final String me = client.requireUser();
        client.requireAccount(username);
        if (username.equals(me)) {
            throw new HyphenateException(EMError.USER_ILLEGAL_ARGUMENT, "can't add yourself");
        }
        synchronized (client) {
            Map<String, String> incoming = requests.get(username);
            if (incoming == null) {
                incoming = new LinkedHashMap<String, String>();
                requests.put(username, incoming);
            }
            incoming.put(me, reason);
        }
        client.notify(username, new EMClient.Event() {
            @Override
            public void deliver() {
                if (listener != null) {
                    listener.onContactInvited(me, reason);
                }
            }
        });
    }

    public void acceptInvitation(final String username) throws HyphenateException {
        final String me = client.requireUser();
        synchronized (client) {
            Map<String, String> incoming = requests.get(me);
            if (incoming == null || incoming.remove(username) == null) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "no request from " + username);
            }
            EMClient.setOf(contacts, me).add(username);
            EMClient.setOf(contacts, username).add(me);
        }
        client.notify(username, new EMClient.Event() {
            @Override
            public void deliver() {
                if (listener != null) {
                    listener.onFriendRequestAccepted(me);
                    listener.onContactAdded(me);
                }
            }
        });
        if (listener != null) {
            listener.onContactAdded(username);
        }
    }

    public void declineInvitation(final String username) throws HyphenateException {
        final String me = client.requireUser();
        synchronized (client) {
            Map<String, String> incoming = requests.get(me);
            if (incoming == null || incoming.remove(username) == null) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "no request from " + username);
            }
        }
        client.notify(username, new EMClient.Event() {
            @Override
            public void deliver() {
                if (listener != null) {
                    listener.onFriendRequestDeclined(me);
                }
            }
        });
    }

    public void deleteContact(final String username) throws HyphenateException {
        final String me = client.requireUser();
        synchronized (client) {
            if (!EMClient.setOf(contacts, me).remove(username)) {
                throw new HyphenateException(EMError.USER_NOT_FOUND, username + " is no contact");
            }
            EMClient.setOf(contacts, username).remove(me);
        }
        client.notify(username, new EMClient.Event() {
            @Override
            public void deliver() {
                if (listener != null) {
                    listener.onContactDeleted(me);
                }
            }
        });
    }

    public List<String> getBlackListFromServer() throws HyphenateException {
        return new ArrayList<String>(blackListOf(client.requireUser()));
    }

    public List<String> getBlackListUsernames() {
        String me = client.getCurrentUser();
        return me == null ? new ArrayList<String>() : new ArrayList<String>(blackListOf(me));
    }

    // both: the blocked user's messages are refused (the only kind of block this server knows).
    public void addUserToBlackList(String username, boolean both) throws HyphenateException {
        String me = client.requireUser();
        client.requireAccount(username);
        synchronized (client) {
            EMClient.setOf(blackLists, me).add(username);
        }
    }

    public void removeUserFromBlackList(String username) throws HyphenateException {
        String me = client.requireUser();
        synchronized (client) {
            EMClient.setOf(blackLists, me).remove(username);
        }
    }

    boolean blocks(String user, String sender) {
        return blackListOf(user).contains(sender);
    }

    private List<String> blackListOf(String user) {
        synchronized (client) {
            return new ArrayList<String>(EMClient.setOf(blackLists, user));
        }
    }
}
