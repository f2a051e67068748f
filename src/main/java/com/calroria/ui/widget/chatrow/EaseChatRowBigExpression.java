/*
 * Subclass of the text row for big-expression messages. It inflates a received or sent layout
 * according to the message direction and binds the percentage and image views. On setup it shows a
 * long toast and then updates the status views through the inherited refreshState.
 */
package com.calroria.ui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calroria.AppResources;
import com.calroria.model.IMMessage;

public class EaseChatRowBigExpression extends EaseChatRowText{

    private ImageView imageView;

    public EaseChatRowBigExpression(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateLayout() {
        // Only RECEIVE selects the received layout; every other direction uses the sent one.
        inflater.inflate(message.getDirect() == IMMessage.IMDirect.RECEIVE ? AppResources.layout.ease_row_received_bigexpression : AppResources.layout.ease_row_sent_bigexpression, this);
    }

    @Override
    protected void onFindViews() {
        // Assigns the inherited percentView from this layout, so the inherited state refresh can
        // reach it.
        percentView = (TextView) findViewById(AppResources.id.percentage);
        imageView = ((ImageView) findViewById(AppResources.id.image));
    }

    @Override
    public void onSetupContent() {
        String emId = message.getStringAttribute("em_expression_id", null);

        Toast.makeText(context, "暂无gif表情", Toast.LENGTH_LONG).show();

        refreshState();
    }

}
