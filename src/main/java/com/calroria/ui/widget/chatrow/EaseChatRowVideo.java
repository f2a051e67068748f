package com.calroria.ui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.calroria.model.IMMessage;

/**
 * A video message, shown as a notice: the chat plays no video.
 */
public class EaseChatRowVideo extends EaseChatRowText {
    public EaseChatRowVideo(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected CharSequence getText() {
        // A fixed label. The video body is never read.
        return "[视频]";
    }
}
