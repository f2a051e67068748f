/*
 * Wraps an SDK voice body for playback details: the local file path, the length and the download
 * state mapped onto IMDownloadStatus.
 */
package com.calroria.model;

import com.hyphenate.chat.EMVoiceMessageBody;

public class VoiceBody {
    private EMVoiceMessageBody body;
    public VoiceBody(EMVoiceMessageBody body){
        this.body = body;
    }

    public String getLocalUrl(){
        return body.getLocalUrl();
    }

    public int getLength(){
        return body.getLength();
    }

    /**
     * Uses the same mapping as ImageBody's thumbnail status. An SDK state that is not matched
     * gives null, and a null state throws NullPointerException.
     */
    public IMFileMessageBody.IMDownloadStatus getDownloadStatus(){
        IMFileMessageBody.IMDownloadStatus status = null;
        switch (body.downloadStatus()){
            case DOWNLOADING:
                status = IMFileMessageBody.IMDownloadStatus.DOWNLOADING;
                break;
            case SUCCESSED:
                status = IMFileMessageBody.IMDownloadStatus.SUCCESSED;
                break;
            case FAILED:
                status = IMFileMessageBody.IMDownloadStatus.FAILED;
                break;
            case PENDING:
                status = IMFileMessageBody.IMDownloadStatus.PENDING;
                break;
        }
        return status;
    }
}
