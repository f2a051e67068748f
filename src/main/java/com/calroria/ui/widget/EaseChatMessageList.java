package com.calroria.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.calroria.model.IMMessage;
import com.calroria.ui.widget.adapter.MessageAdapter;
import com.calroria.ui.widget.chatrow.ChatRowProvider;

/**
 * The messages of one conversation, oldest first, through MessageAdapter.
 */
public class EaseChatMessageList extends ListView {
    private MessageAdapter adapter;

    /**
     * Told when a message row is tapped, after the row's own handling.
     */
    public interface ChatItemListener {
        void onBubbleClick(IMMessage message);
    }

    public EaseChatMessageList(Context context) {
        super(context);
    }

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before refresh, which uses the adapter created here. Calling it again replaces the
     * adapter.
     */
    public void init(String conversationId, int chatType, ChatRowProvider rowProvider, ChatItemListener listener) {
        adapter = new MessageAdapter(getContext(), conversationId, chatType, this);
        adapter.setRowProvider(rowProvider);
        adapter.setItemListener(listener);
        setAdapter(adapter);
        // The first load is scheduled right away.
        adapter.scheduleRefresh();
    }

    /**
     * Reloads the messages and scrolls to the newest.
     */
    public void refresh() {
        // Throws NullPointerException if init has not run.
        adapter.scheduleRefresh();
    }
}
