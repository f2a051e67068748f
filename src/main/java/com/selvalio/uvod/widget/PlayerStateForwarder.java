/*
 * Receives state, error and info events from the internal player of a UVideoView and passes each
 * one on to the view's playerStateListener, if one is set. A RECONNECT state first reloads the
 * view's current path at its current position. Error and info events are passed on unchanged.
 */
package com.selvalio.uvod.widget;

import android.text.TextUtils;

import com.selvalio.ucommon.xlog.L;
import com.selvalio.uvod.UPlayerStateListener;

class PlayerStateForwarder implements UPlayerStateListener {
    final UVideoView owner;

    PlayerStateForwarder(UVideoView owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayerStateChanged(State state, int stateExtra, Object otherParam) {
        L.d(UVideoView.TAG, "onPlayerStateChanged state = " + state.toString() + " extra1 = "
                + stateExtra + ", extra2 = " + otherParam);
        switch (state) {
            case RECONNECT:
                // Reconnect reloads only when a path was set through setVideoPath. The position
                // read here becomes the start position, so the rebuilt player seeks back to it
                // once prepared.
                if (!TextUtils.isEmpty(owner.videoPath)) {
                    int position = owner.getCurrentPosition();
                    owner.setVideoPath(owner.videoPath, position);
                }
                break;
            default:
                break;
        }
        // forward
        if (owner.playerStateListener != null) {
            // The listener is read at each event, so one set later is used without a rebuild. It
            // sees RECONNECT after the reload has begun.
            owner.playerStateListener.onPlayerStateChanged(state, stateExtra, otherParam);
        }
    }

    @Override
    public void onPlayerError(Error error, int errorExtra, Object otherParam) {
        switch (error) {
            default:
                break;
        }
        // forward
        if (owner.playerStateListener != null) {
            owner.playerStateListener.onPlayerError(error, errorExtra, otherParam);
        }
    }

    @Override
    public void onPlayerInfo(Info info, int infoExtra, Object otherParam) {
        switch (info) {
            default:
                break;
        }
        // forward
        if (owner.playerStateListener != null) {
            owner.playerStateListener.onPlayerInfo(info, infoExtra, otherParam);
        }
    }
}
