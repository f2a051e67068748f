/*
 * Stand-in for the video engine's media player (the engine is not part of this project): the
 * platform MediaPlayer under the engine's listener types.
 */
package com.selvalio.uvod;

import android.media.MediaPlayer;

public class UMediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(UMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(UMediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(UMediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(UMediaPlayer mp, int what, int extra);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
