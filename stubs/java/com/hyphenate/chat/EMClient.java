/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    // An event for one user: run while they are logged in, else kept for their next login.
    interface Event {
        void deliver();
    }

    private static final EMClient INSTANCE = new EMClient();

    // The server's state, guarded by this client's monitor.
    final Map<String, String> accounts = new HashMap<String, String>();
    final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    final Map<String, List<Event>> pending = new HashMap<String, List<Event>>();

    private volatile String currentUser;
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager(this);

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public void createAccount(String username, String password) throws HyphenateException {
        if (username == null || !username.matches("[a-z0-9_.-]{1,64}") || password == null || password.isEmpty()) {
            throw new HyphenateException(EMError.USER_ILLEGAL_ARGUMENT, "illegal user name or password");
        }
        synchronized (this) {
            if (accounts.containsKey(username)) {
                throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user already exists");
            }
            accounts.put(username, password);
        }
    }

    // Logging in to the account that is logged in here ends that session as "logged in elsewhere".
    public void login(String username, String password, EMCallBack callback) {
        // The callback and connection listeners run on the calling thread before login returns,
        // unlike the SDK, which logs in in the background.
        if (username.equals(currentUser)) {
            for (EMConnectionListener listener : connectionListeners) {
                listener.onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE);
            }
        }
        synchronized (this) {
            if (!accounts.containsKey(username)) {
                callback.onError(EMError.USER_NOT_FOUND, "user not found");
                return;
            }
            if (!accounts.get(username).equals(password)) {
                callback.onError(EMError.USER_AUTHENTICATION_FAILED, "wrong password");
                return;
            }
            currentUser = username;
        }
        callback.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        List<Event> waiting;
        synchronized (this) {
            waiting = pending.remove(username);
        }
        if (waiting != null) {
            for (Event event : waiting) {
                event.deliver();
            }
        }
    }

    public void logout(boolean unbindToken) {
        // The unbindToken argument is ignored here, while the SDK unbinds the device's push token
        // when it is true.
        currentUser = null;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    // --- server side, for the managers ---

    String requireUser() throws HyphenateException {
        String user = currentUser;
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return user;
    }

    void requireAccount(String username) throws HyphenateException {
        synchronized (this) {
            if (!accounts.containsKey(username)) {
                throw new HyphenateException(EMError.USER_NOT_FOUND, "user not found: " + username);
            }
        }
    }

    synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) {
            map = new LinkedHashMap<String, EMConversation>();
            conversations.put(user, map);
        }
        return map;
    }

    void notify(String user, Event event) {
        synchronized (this) {
            if (!user.equals(currentUser)) {
                List<Event> list = pending.get(user);
                if (list == null) {
                    list = new ArrayList<Event>();
                    pending.put(user, list);
                }
                list.add(event);
                return;
            }
        }
        event.deliver();
    }

    static Set<String> setOf(Map<String, Set<String>> map, String user) {
        Set<String> set = map.get(user);
        if (set == null) {
            set = new HashSet<String>();
            map.put(user, set);
        }
        return set;
    }
}
