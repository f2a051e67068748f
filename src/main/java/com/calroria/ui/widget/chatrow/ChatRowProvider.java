package com.calroria.ui.widget.chatrow;

import android.widget.BaseAdapter;

import com.calroria.model.IMMessage;
import com.calroria.ui.widget.EaseChatRow;

/**
 * Supplies rows for messages that the built-in rows don't show: a row type above 0 marks them.
 */
public interface ChatRowProvider {
    int getRowTypeCount();

    /**
     * Returns 0 for messages this provider does not draw, otherwise a type from 1 to
     * getRowTypeCount().
     */
    int getRowType(IMMessage message);

    EaseChatRow getChatRow(IMMessage message, int position, BaseAdapter adapter);
}
