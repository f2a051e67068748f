/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate.chat;

// A file travels as its local path: sender and receiver share this process's storage.
public abstract class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus {
        DOWNLOADING, SUCCESSED, FAILED, PENDING
    }

    final String localUrl;
    volatile EMDownloadStatus downloadStatus;

    EMFileMessageBody(String localUrl, EMDownloadStatus downloadStatus) {
        this.localUrl = localUrl;
        this.downloadStatus = downloadStatus;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    abstract EMFileMessageBody receivedCopy();
}
