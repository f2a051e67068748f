/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatRoomManager {
    private final EMClient client;
    private final Map<String, EMChatRoom> rooms = new HashMap<String, EMChatRoom>();
    private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<EMChatRoomChangeListener>();

    EMChatRoomManager(EMClient client) {
        this.client = client;
    }

    // A room opens with its first member.
    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        // The callback runs on the calling thread before this returns, unlike the SDK, which joins
        // in the background and calls back on its own thread.
        String me = client.getCurrentUser();
        if (me == null) {
            callback.onError(EMError.USER_NOT_LOGIN, "not logged in");
            return;
        }
        if (roomId == null || roomId.isEmpty()) {
            callback.onError(EMError.CHATROOM_INVALID_ID, "no room id");
            return;
        }
        EMChatRoom room;
        synchronized (client) {
            room = rooms.get(roomId);
            if (room == null) {
                room = new EMChatRoom(roomId);
                rooms.put(roomId, room);
            }
            room.members.add(me);
        }
        callback.onSuccess(room);
        for (EMChatRoomChangeListener listener : listeners) {
            listener.onMemberJoined(roomId, me);
        }
    }

    public void leaveChatRoom(String roomId) {
        String me = client.getCurrentUser();
        EMChatRoom room;
        synchronized (client) {
            room = rooms.get(roomId);
            if (room == null || me == null || !room.members.remove(me)) {
                return;
            }
        }
        for (EMChatRoomChangeListener listener : listeners) {
            listener.onMemberExited(roomId, room.getName(), me);
        }
    }

    public EMChatRoom getChatRoom(String roomId) {
        synchronized (client) {
            return rooms.get(roomId);
        }
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChatRoomListener(EMChatRoomChangeListener listener) {
        listeners.remove(listener);
    }

    List<String> membersFor(String roomId, String sender) throws HyphenateException {
        synchronized (client) {
            EMChatRoom room = rooms.get(roomId);
            if (room == null || !room.members.contains(sender)) {
                throw new HyphenateException(EMError.CHATROOM_NOT_JOINED, "not in room " + roomId);
            }
            return new ArrayList<String>(room.members);
        }
    }
}
