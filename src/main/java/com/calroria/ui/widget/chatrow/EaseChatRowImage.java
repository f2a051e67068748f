/*
 * Image row that reuses the text row's layout, hiding its text and showing its image view instead.
 * Binding a message starts a thumbnail download for a received image whose thumbnail is pending.
 * It then shows the thumbnail path if set, otherwise the local URL, and refreshes the send status.
 */
package com.calroria.ui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calroria.AppResources;
import com.calroria.client.ImClientProvider;
import com.calroria.model.IMFileMessageBody;
import com.calroria.model.IMMessage;
import com.calroria.model.ImageBody;

import net.tsz.afinal.FinalBitmap;

/**
 * An image message: the thumbnail, fetched first when a received one isn't there yet, else the
 * image itself.
 */
public class EaseChatRowImage extends EaseChatRowText {
    private ImageView imageView;

    public EaseChatRowImage(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        // The text bubble from the inherited layout is hidden so that only the image shows.
        contentView.setVisibility(View.GONE);
        imageView = (ImageView) findViewById(AppResources.id.image);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSetupContent() {
        ImageBody body = message.getMessageBody().getImageBody();
        // Only received messages whose thumbnail is pending start a download; the row is redrawn
        // later only through the status callbacks in the base class.
        if (message.getDirect() == IMMessage.IMDirect.RECEIVE
                && body.getThumbnailDownloadStatus() == IMFileMessageBody.IMDownloadStatus.PENDING) {
            ImClientProvider.getClient().downloadThumbnail(message);
        }
        String path = body.getThumbnailLocalPath();
        // Falls back to the full image's local URL when no thumbnail path is set.
        FinalBitmap.create(context).display(imageView, path != null ? path : body.getLocalUrl());
        refreshState();
    }
}
