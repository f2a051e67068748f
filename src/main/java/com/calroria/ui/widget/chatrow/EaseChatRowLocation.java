/*
 * Location row that shows the message's address in place of text, with a fixed prefix.
 */
package com.calroria.ui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.calroria.model.IMMessage;

/**
 * A location message, shown by its address.
 */
public class EaseChatRowLocation extends EaseChatRowText {
    public EaseChatRowLocation(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected CharSequence getText() {
        // The address is appended as is; a null address would show as "null".
        return "[位置] " + message.getMessageBody().getLocationBody().getAddress();
    }
}
