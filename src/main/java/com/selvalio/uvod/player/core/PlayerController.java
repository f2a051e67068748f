/*
 * A player with pause, resume and restart helpers that treat live and on-demand streams
 * differently.
 */
package com.selvalio.uvod.player.core;

import android.content.Context;

public class PlayerController extends PlayerBase {
    public PlayerController(Context context) {
        super(context);
    }

    @Override
    public void release() {
        super.release();
    }

    public void updatePlayback() {
        // On-demand playback pauses and live playback suspends. Neither happens before the player
        // is prepared.
        if (isPrepared() && !isLive()) pause();

        if(isPrepared() && isLive()) {
            this.suspendLive();
        }
    }

    public void resumePlayback() {
        if(isPrepared()) this.start();
    }

    public void restartPlayer() {
        this.resetPlayer();
        setAutoStart(true);
        if(isLive())
            this.resumeLive();
    }
}
