/*
 * Wraps an SDK text body, exposing only its message string.
 */
package com.calroria.model;

import com.hyphenate.chat.EMTextMessageBody;

public class TextBody {
    private EMTextMessageBody body;

    public TextBody(EMTextMessageBody body){
        this.body = body;
    }

    public String getMessage(){
        return body.getMessage();
    }
}
