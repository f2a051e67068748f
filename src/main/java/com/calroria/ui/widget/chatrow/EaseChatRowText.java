/*
 * Base text row: it inflates ease_row_message, finds the text and percentage views, and sets text
 * run through the emoji converter. Subclasses override getText, and a few also override
 * onFindViews or onBubbleClick.
 */
package com.calroria.ui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.model.IMMessage;
import com.calroria.ui.widget.EaseChatRow;
import com.calroria.util.EmojiconUtil;

/**
 * A text message, its emoji codes shown as images. The other built-in rows reuse its layout and
 * only change what the text says.
 */
public class EaseChatRowText extends EaseChatRow {
    protected TextView contentView;

    public EaseChatRowText(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateLayout() {
        // Inflates into this row, so the row itself is the layout's parent.
        inflater.inflate(AppResources.layout.ease_row_message, this);
    }

    @Override
    protected void onFindViews() {
        contentView = (TextView) findViewById(AppResources.id.tv_chatcontent);
        // Set here so that refreshState in the base class can show the send percentage.
        percentView = (TextView) findViewById(AppResources.id.percentage);
    }

    @Override
    protected void onSetupContent() {
        // Whatever getText returns, and so each subclass's label, goes through emoji conversion.
        contentView.setText(EmojiconUtil.getSmiledText(context, getText()));
        refreshState();
    }

    protected CharSequence getText() {
        return message.getMessageBody().getTextBody().getMessage();
    }

    @Override
    protected void onBubbleClick() {
    }

    @Override
    protected void onRefreshView() {
        // Redraws the whole list rather than this row alone; the adapter binds the rows again.
        adapter.notifyDataSetChanged();
    }
}
