/*
 * Holds the download-state enum that ImageBody and VoiceBody map SDK states onto.
 */
package com.calroria.model;

public class IMFileMessageBody {
    public static enum IMDownloadStatus {
        DOWNLOADING,
        SUCCESSED,
        FAILED,
        PENDING
    }
}
