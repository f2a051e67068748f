/*
 * Wraps one SDK message and uses switch statements to translate its chat type, status, direction
 * and content type between SDK enums and the local IM enums. Static factories build outgoing text,
 * image, voice and location messages. Attribute setters and getters pass named extension values to
 * the SDK message, and the JSON reads turn SDK exceptions into empty JSON values. The body is
 * reached through getMessageBody, whose typed getter has to match getType. A separate ExtraData
 * lives only in this wrapper.
 */
package com.calroria.model;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.calroria.listener.ImCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMMessage {
    /**
     * Only three chat kinds are mirrored; setChatType and getChatType convert between these and
     * the SDK's ChatType.
     */
    public static enum IMChatType{
        Chat,
        GroupChat,
        ChatRoom
    }
    public static enum IMType{
        TXT,
        IMAGE,
        VIDEO,
        LOCATION,
        VOICE,
        FILE,
        CMD
    }

    /**
     * Mirrors four SDK Status constants by name, used by both setStatus and getStatus.
     */
    public static enum IMStatus{
        SUCCESS,
        FAIL,
        INPROGRESS,
        CREATE
    }

    public static enum IMDirect{
        SEND,
        RECEIVE
    }

    /**
     * Set in the constructor and never reassigned here; every accessor reads through it.
     */
    private EMMessage message;


    /**
     * Held only by this wrapper, so a new IMMessage around the same SDK message starts with a null
     * extra.
     */
    private ExtraData extra;
    public IMMessage(EMMessage message){
        this.message = message;
    }

    /**
     * Each factory creates an SDK send message addressed to the to argument and wraps it; nothing
     * is sent here.
     */
    public static IMMessage createLocationMessage(double latitude, double longitude, String locationAddress, String to){
        return new IMMessage(EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, to));
    }

    public static IMMessage createVoiceMessage(String filePath, int length, String to){
        return new IMMessage(EMMessage.createVoiceSendMessage(filePath, length, to));
    }

    public static IMMessage createTextMessage(String content, String to){
        return new IMMessage(EMMessage.createTxtSendMessage(content, to));
    }

    public static IMMessage createImageMessage(String imagePath, boolean sendOriginalImage, String to){
        return new IMMessage(EMMessage.createImageSendMessage(imagePath, sendOriginalImage, to));
    }

    public EMMessage getMessage() {
        return message;
    }

    /**
     * On HyphenateException the stack trace is printed and an empty JSONArray is returned. Callers
     * therefore cannot tell a failed read from a stored empty array.
     */
    public JSONArray getJsonArrayAttribute(String name) {
        JSONArray array;
        try {
            array = message.getJSONArrayAttribute(name);
        } catch (HyphenateException e) {
            e.printStackTrace();
            array = new JSONArray();
        }
        return array;
    }

    /**
     * This is the only synchronized method in the class. It locks this wrapper, not the SDK
     * message, so it orders only the callback changes made through the same IMMessage.
     */
    public synchronized void setStatusCallback(ImCallback imCallback){
        message.setMessageStatusCallback(imCallback);
    }

    /**
     * A null type makes the switch throw NullPointerException before the SDK message is touched.
     */
    public void setChatType(IMChatType type){
        switch (type){
            case Chat:
                message.setChatType(EMMessage.ChatType.Chat);
                break;
            case GroupChat:
                message.setChatType(EMMessage.ChatType.GroupChat);
                break;
            case ChatRoom:
                message.setChatType(EMMessage.ChatType.ChatRoom);
                break;
        }
    }

    /**
     * Each local status sets the like-named SDK status; a null argument throws
     * NullPointerException from the switch.
     */
    public void setStatus(IMStatus status){
        switch (status){
            case SUCCESS:
                message.setStatus(EMMessage.Status.SUCCESS);
                break;
            case FAIL:
                message.setStatus(EMMessage.Status.FAIL);
                break;
            case INPROGRESS:
                message.setStatus(EMMessage.Status.INPROGRESS);
                break;
            case CREATE:
                message.setStatus(EMMessage.Status.CREATE);
                break;
        }
    }

    public void setExtra(ExtraData extra) {
        this.extra = extra;
    }

    /**
     * The attribute setters rely on the SDK setAttribute overload chosen by the value's static
     * type.
     */
    public void setJsonAttribute(String name, JSONObject value){
        message.setAttribute(name, value);
    }

    public void setBooleanAttribute(String name, boolean value){
        message.setAttribute(name, value);
    }

    public void setListened(boolean listened){
        message.setListened(listened);
    }

    public ExtraData getExtra() {
        return extra;
    }

    /**
     * Uses the same fallback as getJsonArrayAttribute: the exception is printed and a new empty
     * JSONObject is returned.
     */
    public JSONObject getJsonObjectAttribute(String name){
        JSONObject object;
        try {
            object = message.getJSONObjectAttribute(name);
        } catch (HyphenateException e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        return object;
    }

    public void setStringAttribute(String name, String value){
        message.setAttribute(name, value);
    }

    /**
     * Unlike the JSON getters, this has no exception handling here; the default goes straight to
     * the SDK getter.
     */
    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        return message.getBooleanAttribute(name, defaultValue);
    }

    public String getTo() {
        return message.getTo();
    }

    public String getStringAttribute(String name, String defaultStringValue) {
        return message.getStringAttribute(name, defaultStringValue);
    }

    public String getFrom(){
        return message.getFrom();
    }

    public String getMsgId(){
        return message.getMsgId();
    }

    /**
     * Any SDK status not listed leaves the result null, and a null SDK status makes the switch
     * throw.
     */
    public IMStatus getStatus(){
        IMStatus status = null;
        switch (message.status()){
            case SUCCESS:
                status = IMStatus.SUCCESS;
                break;
            case FAIL:
                status = IMStatus.FAIL;
                break;
            case INPROGRESS:
                status = IMStatus.INPROGRESS;
                break;
            case CREATE:
                status = IMStatus.CREATE;
                break;
        }
        return status;
    }

    public boolean isAcked() {
        return message.isAcked();
    }

    public boolean isListened() {
        return message.isListened();
    }

    public boolean isDelivered() {
        return message.isDelivered();
    }

    public int getProgress() {
        return message.progress();
    }

    public long getMsgTime(){
        return message.getMsgTime();
    }

    /**
     * Creates a new MessageBody wrapper around the SDK body on each call.
     */
    public MessageBody getMessageBody(){
        return new MessageBody(message.getBody());
    }

    /**
     * SDK chat types other than the three listed leave the result null.
     */
    public IMChatType getChatType() {
        IMChatType type = null;
        switch (message.getChatType()){
            case Chat:
                type = IMChatType.Chat;
                break;
            case GroupChat:
                type = IMChatType.GroupChat;
                break;
            case ChatRoom:
                type = IMChatType.ChatRoom;
                break;
        }
        return type;
    }

    /**
     * Maps the send and receive directions; any other value yields null.
     */
    public IMDirect getDirect(){
        IMDirect direct = null;
        switch (message.direct()){
            case SEND:
                direct = IMDirect.SEND;
                break;
            case RECEIVE:
                direct = IMDirect.RECEIVE;
                break;
        }
        return direct;
    }

    /**
     * Each of the seven listed SDK content types maps to its like-named IMType, and any other
     * value yields null. Callers use the result to pick the matching MessageBody getter, for
     * example IMAGE leads to getImageBody.
     */
    public IMType getType(){
        IMType type = null;
        switch (message.getType()){
            case TXT:
                type = IMType.TXT;
                break;
            case IMAGE:
                type = IMType.IMAGE;
                break;
            case VIDEO:
                type = IMType.VIDEO;
                break;
            case LOCATION:
                type = IMType.LOCATION;
                break;
            case VOICE:
                type = IMType.VOICE;
                break;
            case FILE:
                type = IMType.FILE;
                break;
            case CMD:
                type = IMType.CMD;
                break;
        }
        return type;
    }
}
