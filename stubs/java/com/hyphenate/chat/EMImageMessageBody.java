/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate.chat;

public class EMImageMessageBody extends EMFileMessageBody {
    final boolean sendOriginal;
    volatile EMDownloadStatus thumbnailStatus;

    EMImageMessageBody(String localUrl, boolean sendOriginal, EMDownloadStatus status) {
        super(localUrl, status);
        this.sendOriginal = sendOriginal;
        this.thumbnailStatus = status;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return thumbnailStatus;
    }

    // The thumbnail is the picture itself.
    public String thumbnailLocalPath() {
        return localUrl;
    }

    @Override
    EMFileMessageBody receivedCopy() {
        return new EMImageMessageBody(localUrl, sendOriginal, EMDownloadStatus.PENDING);
    }
}
