/*
 * Wraps an SDK location body, exposing only its address text.
 */
package com.calroria.model;

import com.hyphenate.chat.EMLocationMessageBody;

public class LocationBody {
    private EMLocationMessageBody body;
    public LocationBody(EMLocationMessageBody body){
        this.body = body;
    }

    public String getAddress(){
        return body.getAddress();
    }
}
