/*
 * Stand-in for the video engine's state callbacks (the engine is not part of this project).
 */
package com.selvalio.uvod;

public interface UPlayerStateListener {
    enum State {
        PREPARING,
        PREPARED,
        START,
        PAUSE,
        STOP,
        COMPLETED,
        RECONNECT
    }

    enum Error {
        IOERROR,
        UNKNOWN
    }

    enum Info {
        BUFFERING_START,
        BUFFERING_END
    }

    void onPlayerStateChanged(State state, int extra1, Object extra2);

    void onPlayerError(Error error, int extra, Object extra2);

    void onPlayerInfo(Info info, int extra, Object extra2);
}
