/*
 * Maps a text message's "type" attribute to a row type and builds the matching cell. A type is the
 * 1-based position of the attribute in TYPES, and 0 means this provider has no row for the
 * message. Any message that is not TXT, or has an attribute outside the list, gets 0.
 */
package com.calroria.ui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.calroria.model.IMMessage;
import com.calroria.ui.widget.EaseChatRow;

/**
 * The app's own text cells, chosen by the message's "type" attribute: "yue" an order
 * invitation, "aiHelp" an assistant answer, "helpWhat" a help offer.
 */
public class DefaultChatRowProvider implements ChatRowProvider {
    /**
     * The order fixes the row types: index i is type i+1, and getChatRow's cases must follow this
     * order.
     */
    private static final String[] TYPES = {"yue", "aiHelp", "helpWhat"};

    private final Context context;

    public DefaultChatRowProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getRowTypeCount() {
        return TYPES.length;
    }

    @Override
    public int getRowType(IMMessage message) {
        if (message.getType() == IMMessage.IMType.TXT) {
            // A missing attribute falls back to the default, which matches no entry, so the method
            // returns 0.
            String type = message.getStringAttribute("type", "");
            for (int i = 0; i < TYPES.length; i++) {
                if (TYPES[i].equals(type)) {
                    // For example, "aiHelp" sits at index 1, gives type 2 and leads to
                    // ChatRowAiHelpCell.
                    return i + 1;
                }
            }
        }
        return 0;
    }

    @Override
    public EaseChatRow getChatRow(IMMessage message, int position, BaseAdapter adapter) {
        switch (getRowType(message)) {
            case 1:
                return new ChatRowYueCell(context, message, position, adapter);
            case 2:
                return new ChatRowAiHelpCell(context, message, position, adapter);
            case 3:
                return new ChatRowHelpWhatCell(context, message, position, adapter);
            default:
                // Type 0 yields no row, so callers must handle null.
                return null;
        }
    }
}
