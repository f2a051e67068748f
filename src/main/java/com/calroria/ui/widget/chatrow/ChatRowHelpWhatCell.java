/*
 * Chat row that splits a bracketed text message into name, description and cost, taken from fields
 * 1 to 3, and shows each in its own view. Field 0 is not displayed. Bubble clicks do nothing, and
 * a refresh redraws the whole list through the adapter.
 */
package com.calroria.ui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.model.IMMessage;
import com.calroria.ui.widget.EaseChatRow;

public class ChatRowHelpWhatCell extends EaseChatRow{

    private TextView nameView;
    private TextView desView;
    private TextView costView;

    public ChatRowHelpWhatCell(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateLayout() {
        inflater.inflate(AppResources.layout.ease_row_help_what, this);
    }

    @Override
    protected void onFindViews() {
        nameView = (TextView) findViewById(AppResources.id.tvName);
        desView  = (TextView) findViewById(AppResources.id.tvDes);
        costView = (TextView) findViewById(AppResources.id.tvCost);
    }

    @Override
    protected void onSetupContent() {
        String body = message.getMessageBody().getTextBody().getMessage();
        // For example, "[t][Run][Easy][20]" splits into "[t", "Run", "Easy" and "20]". The name is
        // "Run", the description is "Easy", and the cost is "20" once its trailing bracket is cut.
        String[] arr = body.split("\\]\\[");

        String name = fieldAt(arr, 1);
        String des  = fieldAt(arr, 2);
        String cost = fieldAt(arr, 3);

        // Only cost, the last field read, is trimmed. If the body has more fields after it, cost
        // carries no bracket and is shown unchanged.
        if (cost.length() > 0 && cost.indexOf("]") == cost.length() - 1) {
            cost = cost.substring(0, cost.length() - 1);
        }

        nameView.setText(name);
        desView.setText(des);
        costView.setText(cost);
    }

    private static String fieldAt(String[] arr, int index) {
        // Absent fields become empty strings, so shorter bodies leave the matching views blank.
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
