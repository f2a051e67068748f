/*
 * Chat row that shows only the second bracketed field of a text message body written as fields in
 * square brackets, such as "[a][b]". Bubble clicks do nothing, and a refresh redraws the whole
 * list through the owning adapter.
 */
package com.calroria.ui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.model.IMMessage;
import com.calroria.ui.widget.EaseChatRow;

public class ChatRowAiHelpCell extends EaseChatRow{

    private TextView helpMsgView;

    public ChatRowAiHelpCell(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateLayout() {
        inflater.inflate(AppResources.layout.ease_row_ai_help, this);
    }

    @Override
    protected void onFindViews() {
        helpMsgView = (TextView) findViewById(AppResources.id.tvHelpMsg);
    }

    @Override
    protected void onSetupContent() {
        String body = message.getMessageBody().getTextBody().getMessage();
        // Splitting on "][" leaves the outer brackets on the first and last pieces. For example,
        // "[a][hello]" gives "[a" and "hello]", and the trailing "]" is then cut to leave "hello".
        String[] arr = body.split("\\]\\[");
        String helpMsg = fieldAt(arr, 1);
        if (helpMsg.length() > 0 && helpMsg.indexOf("]") == helpMsg.length() - 1) {
            helpMsg = helpMsg.substring(0, helpMsg.length() - 1);
        }

        helpMsgView.setText(helpMsg);
    }

    private static String fieldAt(String[] arr, int index) {
        // A missing field becomes an empty string, so a short body shows nothing instead of
        // throwing ArrayIndexOutOfBoundsException.
        return index < arr.length ? arr[index] : "";
    }

    @Override
    protected void onBubbleClick() {

    }

    @Override
    protected void onRefreshView() {
        adapter.notifyDataSetChanged();
    }

}
