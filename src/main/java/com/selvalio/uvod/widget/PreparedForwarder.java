/*
 * Runs when the internal player is prepared: it seeks to the view's stored seekPosition when that
 * is non-zero, then calls the view's own prepared listener, which so sees the player already at
 * that position.
 */
package com.selvalio.uvod.widget;

import com.selvalio.uvod.UMediaPlayer;

/**
 * Forward from {@link com.selvalio.uvod.UMediaPlayer.OnPreparedListener} object.
 */
class PreparedForwarder implements UMediaPlayer.OnPreparedListener {
    final UVideoView owner;

    PreparedForwarder(UVideoView owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(UMediaPlayer mp) {
        if (owner.seekPosition != 0) {
            owner.playerView.seekTo(owner.seekPosition);
        }
        if (owner.preparedListener != null) {
            owner.preparedListener.onPrepared(mp);
        }
    }
}
