/*
 * Base class for chat-list rows. The constructor builds the view once through the subclass hooks,
 * and setUpView later binds the row to a message, sets its alignment and has the subclass fill it
 * in. Subclasses call refreshState from onSetupContent. For an outgoing message still in progress,
 * refreshState hooks a status callback, and each event from it posts onRefreshView to the view's
 * thread. A tap runs the subclass's onBubbleClick first and then the list's item listener.
 */
package com.calroria.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.listener.ImCallback;
import com.calroria.model.IMMessage;

/**
 * One message in the chat list. A subclass inflates its layout and finds its views once, then
 * fills them for each message it is bound to; sent messages sit on the right. The optional
 * progress_bar, msg_status and percentage views show how sending goes.
 */
public abstract class EaseChatRow extends LinearLayout {
    protected Context context;
    protected LayoutInflater inflater;
    protected IMMessage message;
    protected int position;
    protected BaseAdapter adapter;
    protected TextView percentView;
    protected View progressView;
    protected View failView;
    /**
     * Null until setUpView is first called, so the click handler checks it before use.
     */
    protected EaseChatMessageList.ChatItemListener itemListener;

    public EaseChatRow(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        // The hooks must run in this order: the layout has to be inflated before progress_bar and
        // msg_status can be found, and onFindViews comes after it so a subclass can find its own
        // views and set percentView.
        onInflateLayout();
        progressView = findViewById(AppResources.id.progress_bar);
        failView = findViewById(AppResources.id.msg_status);
        onFindViews();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBubbleClick();
                if (itemListener != null) {
                    // Reads the field rather than the constructor argument, so the click reports
                    // the message bound last through setUpView.
                    itemListener.onBubbleClick(EaseChatRow.this.message);
                }
            }
        });
    }

    public void setUpView(IMMessage message, int position, EaseChatMessageList.ChatItemListener itemListener) {
        this.message = message;
        this.position = position;
        this.itemListener = itemListener;
        // Only SEND messages are aligned right; every other direction is aligned left.
        setGravity(message.getDirect() == IMMessage.IMDirect.SEND ? Gravity.RIGHT : Gravity.LEFT);
        onSetupContent();
    }

    protected abstract void onInflateLayout();

    protected abstract void onFindViews();

    protected abstract void onSetupContent();

    protected abstract void onBubbleClick();

    protected abstract void onRefreshView();

    /**
     * Redraws the row when a message that is still being sent succeeds, fails or progresses.
     */
    protected void setupMessageState() {
        // Only outgoing messages still in progress get a callback; any other message shows its
        // status as it stands when the row is refreshed.
        if (message.getDirect() == IMMessage.IMDirect.SEND && message.getStatus() == IMMessage.IMStatus.INPROGRESS) {
            message.setStatusCallback(new ImCallback() {
                @Override
                public void onSuccess() {
                    refreshLater();
                }

                @Override
                public void onError(int code, String error) {
                    refreshLater();
                }

                @Override
                public void onProgress(int progress, String status) {
                    refreshLater();
                }
            });
        }
    }

    /**
     * Shows the spinner and percentage while sending and the fail marker after a failure.
     */
    protected void refreshState() {
        setupMessageState();
        IMMessage.IMStatus status = message.getStatus();
        if (progressView != null) {
            // INVISIBLE, unlike GONE, keeps the view's space in the layout, so the bubble does not
            // shift when sending ends.
            progressView.setVisibility(status == IMMessage.IMStatus.INPROGRESS ? VISIBLE : INVISIBLE);
        }
        if (percentView != null) {
            percentView.setVisibility(status == IMMessage.IMStatus.INPROGRESS ? VISIBLE : INVISIBLE);
            // The text is set even while the view is hidden; a progress of 40 reads "40%".
            percentView.setText(message.getProgress() + "%");
        }
        if (failView != null) {
            failView.setVisibility(status == IMMessage.IMStatus.FAIL ? VISIBLE : INVISIBLE);
        }
    }

    private void refreshLater() {
        // post queues onRefreshView on the view's UI thread, so the status callback can fire on
        // any thread.
        post(new Runnable() {
            @Override
            public void run() {
                onRefreshView();
            }
        });
    }
}
