/*
 * Stand-in for the video engine's player view (the engine is not part of this project): a
 * FrameLayout that plays one source with the platform MediaPlayer on a SurfaceView. Live-stream
 * suspension maps to pause and resume, and there is one render and no track selection.
 */
package com.selvalio.uvod.player.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import com.selvalio.uvod.IMediaController;
import com.selvalio.uvod.UMediaPlayer;
import com.selvalio.uvod.UMediaProfile;
import com.selvalio.uvod.UPlayerStateListener;

import merge.tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class PlayerBase extends FrameLayout implements SurfaceHolder.Callback {
    private static final String[] ASPECT_RATIOS = {"Aspect / Fit parent", "Aspect / Fill parent", "Aspect / Wrap content",
            "Free / Fill parent", "16:9 / Fit parent", "4:3 / Fit parent"};

    private SurfaceHolder surfaceHolder;
    private UMediaPlayer player;
    private Uri uri;
    private boolean prepared;
    private boolean autoStart = true;
    private int bufferPercentage;
    private int aspectRatio;
    private UMediaProfile profile = new UMediaProfile();
    private UMediaPlayer.OnPreparedListener preparedListener;
    private UMediaPlayer.OnErrorListener errorListener;
    private UMediaPlayer.OnCompletionListener completionListener;
    private UMediaPlayer.OnInfoListener infoListener;
    private UPlayerStateListener stateListener;

    public PlayerBase(Context context) {
        super(context);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static String getRenderText(Context context, int render) {
        return "SurfaceView";
    }

    public static String getPlayerText(Context context, int player) {
        return "MediaPlayer";
    }

    public static String getAspectRatioText(Context context, int aspectRatio) {
        return aspectRatio >= 0 && aspectRatio < ASPECT_RATIOS.length ? ASPECT_RATIOS[aspectRatio] : "";
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    // Prepares the source at once; the picture joins when the surface exists.
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
    }

    private void openVideo() {
        release(false);
        if (uri == null) {
            return;
        }
        player = new UMediaPlayer();
        final MediaPlayer mp = player.getMediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                prepared = true;
                state(UPlayerStateListener.State.PREPARED);
                if (preparedListener != null) {
                    preparedListener.onPrepared(player);
                }
                if (autoStart && profile.getInteger("start-on-prepared", 1) != 0) {
                    start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                state(UPlayerStateListener.State.COMPLETED);
                if (completionListener != null) {
                    completionListener.onCompletion(player);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                if (stateListener != null) {
                    stateListener.onPlayerError(UPlayerStateListener.Error.UNKNOWN, what, extra);
                }
                return errorListener != null && errorListener.onError(player, what, extra);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer m, int what, int extra) {
                return infoListener != null && infoListener.onInfo(player, what, extra);
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer m, int percent) {
                bufferPercentage = percent;
            }
        });
        try {
            mp.setDataSource(getContext(), uri);
            if (surfaceHolder != null) {
                mp.setDisplay(surfaceHolder);
            }
            state(UPlayerStateListener.State.PREPARING);
            mp.prepareAsync();
        } catch (Exception e) {
            if (stateListener != null) {
                stateListener.onPlayerError(UPlayerStateListener.Error.IOERROR, 0, e);
            }
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void state(UPlayerStateListener.State state) {
        if (stateListener != null) {
            stateListener.onPlayerStateChanged(state, 0, null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.getMediaPlayer().setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            player.getMediaPlayer().setDisplay(null);
        }
    }

    // Frees the media player; listeners, profile and source stay for the next open.
    public void release() {
        release(false);
    }

    public void release(boolean clearTargetState) {
        if (player != null) {
            player.getMediaPlayer().release();
            player = null;
        }
        prepared = false;
        if (clearTargetState) {
            autoStart = false;
        }
    }

    public void releaseWithoutStop() {
        release(false);
    }

    public void resetPlayer() {
        openVideo();
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isLive() {
        return profile.getInteger("live-streaming", 0) == 1;
    }

    public boolean isLiveStreaming() {
        return isLive();
    }

    public void suspendLive() {
        pause();
    }

    public void resumeLive() {
        start();
    }

    public void start() {
        if (isInPlaybackState()) {
            player.getMediaPlayer().start();
            state(UPlayerStateListener.State.START);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.getMediaPlayer().pause();
            state(UPlayerStateListener.State.PAUSE);
        }
    }

    public void stopPlayback() {
        if (isInPlaybackState()) {
            player.getMediaPlayer().stop();
            state(UPlayerStateListener.State.STOP);
        }
        release(false);
    }

    public void seekTo(int position) {
        if (isInPlaybackState()) {
            player.getMediaPlayer().seekTo(position);
        }
    }

    public boolean isInPlaybackState() {
        return player != null && prepared;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.getMediaPlayer().isPlaying();
    }

    public boolean isBackgroundPlayEnabled() {
        return profile.getInteger("enable-background-play", 0) == 1;
    }

    public void stopBackgroundPlay() {
    }

    public void enterBackground() {
        if (!isBackgroundPlayEnabled()) {
            pause();
        }
    }

    public void showMediaInfo() {
    }

    public boolean canPause() {
        return !isLive();
    }

    public boolean canSeekBackward() {
        return !isLive();
    }

    public boolean canSeekForward() {
        return !isLive();
    }

    public int getDuration() {
        return isInPlaybackState() ? player.getMediaPlayer().getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? player.getMediaPlayer().getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public int getAudioSessionId() {
        return player != null ? player.getMediaPlayer().getAudioSessionId() : 0;
    }

    public int getSelectedTrack(int trackType) {
        return -1;
    }

    public void selectTrack(int track) {
    }

    public void deselectTrack(int track) {
    }

    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    public int toggleRender() {
        return 0;
    }

    public void setRender(int render) {
    }

    public int toggleAspectRatio() {
        return applyAspectRatio((aspectRatio + 1) % ASPECT_RATIOS.length);
    }

    public int applyAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        return aspectRatio;
    }

    public void setHudView(TableLayout hudView) {
    }

    public void setMediaController(IMediaController mediaController) {
    }

    public void setMediaProfile(UMediaProfile profile) {
        this.profile = profile != null ? profile : new UMediaProfile();
    }

    public void setOnPreparedListener(UMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(UMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(UMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnInfoListener(UMediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnPlayerStateListener(UPlayerStateListener listener) {
        stateListener = listener;
    }

    public UMediaPlayer getInternalMediaPlayer() {
        return player;
    }
}
