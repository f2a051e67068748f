/*
 * Wraps an SDK image body to read its thumbnail download state and local file paths. The SDK
 * download status is converted to IMDownloadStatus.
 */
package com.calroria.model;

import com.hyphenate.chat.EMImageMessageBody;

public class ImageBody {
    private EMImageMessageBody body;

    public ImageBody(EMImageMessageBody body){
        this.body = body;
    }

    /**
     * Matches constant names one to one. An SDK state that is not listed returns null, and a null
     * state throws NullPointerException from the switch.
     */
    public IMFileMessageBody.IMDownloadStatus getThumbnailDownloadStatus(){
        IMFileMessageBody.IMDownloadStatus status = null;
        switch (body.thumbnailDownloadStatus()){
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

    public String getThumbnailLocalPath(){
        return body.thumbnailLocalPath();
    }

    public String getLocalUrl(){
        return body.getLocalUrl();
    }
}
