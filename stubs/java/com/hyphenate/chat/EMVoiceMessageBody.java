/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    EMVoiceMessageBody(String localUrl, int length, EMDownloadStatus status) {
        super(localUrl, status);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    EMFileMessageBody receivedCopy() {
        return new EMVoiceMessageBody(localUrl, length, EMDownloadStatus.PENDING);
    }
}
