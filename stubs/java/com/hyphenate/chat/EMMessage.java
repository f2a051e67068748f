/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    final String msgId;
    final Type type;
    final Direct direct;
    final String from;
    final String to;
    final long msgTime;
    final EMMessageBody body;
    final Map<String, Object> attributes;
    volatile ChatType chatType = ChatType.Chat;
    volatile Status status = Status.CREATE;
    volatile EMCallBack statusCallback;
    volatile boolean acked;
    volatile boolean delivered;
    volatile boolean listened;
    volatile boolean unread;
    volatile int progress;

    private EMMessage(String msgId, Type type, Direct direct, String from, String to, long msgTime,
                      EMMessageBody body, Map<String, Object> attributes) {
        this.msgId = msgId;
        this.type = type;
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.msgTime = msgTime;
        this.body = body;
        this.attributes = attributes;
    }

    private static EMMessage send(Type type, EMMessageBody body, String to) {
        return new EMMessage(UUID.randomUUID().toString(), type, Direct.SEND, EMClient.getInstance().getCurrentUser(),
                to, System.currentTimeMillis(), body, new ConcurrentHashMap<String, Object>());
    }

    // The copy that lands in a receiver's conversation.
    EMMessage receivedCopy() {
        EMMessageBody copy = body instanceof EMFileMessageBody ? ((EMFileMessageBody) body).receivedCopy() : body;
        EMMessage received = new EMMessage(msgId, type, Direct.RECEIVE, from, to, msgTime, copy,
                new ConcurrentHashMap<String, Object>(attributes));
        received.chatType = chatType;
        received.status = Status.SUCCESS;
        received.unread = true;
        return received;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return send(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String to) {
        return send(Type.IMAGE, new EMImageMessageBody(imagePath, sendOriginalImage,
                EMFileMessageBody.EMDownloadStatus.SUCCESSED), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return send(Type.VOICE, new EMVoiceMessageBody(filePath, timeLength,
                EMFileMessageBody.EMDownloadStatus.SUCCESSED), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress, String to) {
        return send(Type.LOCATION, new EMLocationMessageBody(locationAddress, latitude, longitude), to);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, JSONObject value) {
        attributes.put(name, value.toString());
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = attributes.get(name);
        return value != null ? value.toString() : defaultValue;
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = attributes.get(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public JSONObject getJSONObjectAttribute(String name) throws HyphenateException {
        try {
            return new JSONObject(attribute(name));
        } catch (org.json.JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + name + " is no JSON object");
        }
    }

    public JSONArray getJSONArrayAttribute(String name) throws HyphenateException {
        try {
            return new JSONArray(attribute(name));
        } catch (org.json.JSONException e) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "attribute " + name + " is no JSON array");
        }
    }

    private String attribute(String name) throws HyphenateException {
        Object value = attributes.get(name);
        if (value == null) {
            throw new HyphenateException(EMError.GENERAL_ERROR, "no attribute " + name);
        }
        return value.toString();
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }

    public boolean isAcked() {
        return acked;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public int progress() {
        return progress;
    }
}
