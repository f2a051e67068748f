/*
 * Wraps an SDK message body and hands out a typed wrapper by casting it to the chosen SDK
 * subclass.
 */
package com.calroria.model;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

public class MessageBody {
    private EMMessageBody body;

    public MessageBody(EMMessageBody body){
        this.body = body;
    }

    /**
     * Each getter casts without checking, so choosing one that does not match IMMessage.getType
     * throws ClassCastException.
     */
    public VoiceBody getVoiceBody(){
        return new VoiceBody((EMVoiceMessageBody)body);
    }

    public TextBody getTextBody(){
        return new TextBody((EMTextMessageBody)body);
    }

    public LocationBody getLocationBody(){
        return new LocationBody((EMLocationMessageBody)body);
    }

    public ImageBody getImageBody(){
        return new ImageBody((EMImageMessageBody)body);
    }
}
