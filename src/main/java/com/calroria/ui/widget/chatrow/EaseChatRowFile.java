/*
 * Chat row for file messages. It inflates a received or sent file layout, puts a fixed notice in
 * the file-name view instead of file details, and maps the message status onto the inherited
 * progress, percentage and failure views. The size and state views are looked up but not filled
 * here, and they are protected so subclasses can use them.
 */
package com.calroria.ui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calroria.AppResources;
import com.calroria.model.IMMessage;
import com.calroria.ui.widget.EaseChatRow;

public class EaseChatRowFile extends EaseChatRow{

    protected TextView fileNameView;
    protected TextView fileSizeView;
    protected TextView fileStateView;

    public EaseChatRowFile(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateLayout() {
        // Only RECEIVE selects the received layout; every other direction gets the sent one.
        inflater.inflate(message.getDirect() == IMMessage.IMDirect.RECEIVE ?
                AppResources.layout.ease_row_received_file : AppResources.layout.ease_row_sent_file, this);
    }

    @Override
    protected void onFindViews() {
        fileNameView  = (TextView) findViewById(AppResources.id.tv_file_name);
        fileSizeView  = (TextView) findViewById(AppResources.id.tv_file_size);
        fileStateView = (TextView) findViewById(AppResources.id.tv_file_state);
        // A layout may lack the percentage view, which is why refreshState checks it for null
        // before each use.
        percentView   = (TextView) findViewById(AppResources.id.percentage);
    }

    @Override
    protected void onSetupContent() {
        // Only the name view is filled, so every file message shows this same fixed notice.
        fileNameView.setText("暂不支持文件传输");
    }

    @Override
    protected void onRefreshView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }

        protected void refreshState(){
            // The inherited setupMessageState runs first, and the switch then sets the progress,
            // percentage and failure views for the current status.
            setupMessageState();
            // Each case sets every view it touches, so a recycled row keeps nothing from a
            // previous status.
            switch (message.getStatus()) {
                case SUCCESS:
                    progressView.setVisibility(View.INVISIBLE);
                    if (percentView != null) {
                        percentView.setVisibility(View.INVISIBLE);
                    }
                    failView.setVisibility(View.INVISIBLE);
                    break;
                case FAIL:
                    progressView.setVisibility(View.INVISIBLE);
                    if (percentView != null) {
                        percentView.setVisibility(View.INVISIBLE);
                    }
                    failView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    progressView.setVisibility(View.VISIBLE);
                    if (percentView != null) {
                        percentView.setVisibility(View.VISIBLE);
                        // The progress number is shown with a percent sign; for example, 42
                        // becomes "42%".
                        percentView.setText(message.getProgress() + "%");
                    }
                    failView.setVisibility(View.INVISIBLE);
                    break;
                // Any status other than the three named ones is shown like FAIL, with the failure
                // view visible.
                default:
                    progressView.setVisibility(View.INVISIBLE);
                    if (percentView != null) {
                        percentView.setVisibility(View.INVISIBLE);
                    }
                    failView.setVisibility(View.VISIBLE);
                    break;
            }
        }
}
