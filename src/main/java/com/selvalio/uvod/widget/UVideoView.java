/*
 * Wraps a PlayerController child in a FrameLayout and exposes playback, track, render and
 * aspect-ratio calls that delegate to it. Most setters only store values here (listeners, media
 * profile, HUD, media controller). setVideoPath and setVideoURI then call rebuildPlayer, which
 * discards the old controller, builds a new one and installs the stored values on it. Prepared and
 * state events pass through PreparedForwarder and PlayerStateForwarder, which read the
 * package-visible fields playerView, seekPosition, videoPath, preparedListener and
 * playerStateListener at event time. The shared logger is opened when the view is constructed and
 * closed in onDestroy.
 */
package com.selvalio.uvod.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import com.selvalio.ucommon.xlog.LoggerManager;
import com.selvalio.uvod.IMediaController;
import com.selvalio.uvod.UMediaPlayer;
import com.selvalio.uvod.UMediaProfile;
import com.selvalio.uvod.UPlayerStateListener;
import com.selvalio.uvod.player.core.PlayerBase;
import com.selvalio.uvod.player.core.PlayerController;

import java.io.File;

import merge.tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class UVideoView extends FrameLayout {
    public static final String TAG = "UVideoView";
    /**
     * Aspect-ratio options 0 to 5 as passed to applyAspectRatio. aspectRatio starts at 0, fit
     * parent.
     */
    public static final int VIDEO_RATIO_FIT_PARENT = 0;
    public static final int VIDEO_RATIO_FILL_PARENT = 1;
    public static final int VIDEO_RATIO_WRAP_CONTENT = 2;
    public static final int VIDEO_RATIO_MATCH_PARENT = 3;
    public static final int VIDEO_RATIO_16_9_FIT_PARENT = 4;
    public static final int VIDEO_RATIO_4_3_FIT_PARENT = 5;

    /**
     * Assigned in initView and replaced by rebuildPlayer, never left null afterwards, which is why
     * methods such as stopPlayback and onPause call it without a check.
     */
    PlayerController playerView;             // internal player container
    private int aspectRatio = VIDEO_RATIO_FIT_PARENT;           // aspect ratio option of player
    String videoPath;                       // video path of playback
    /**
     * Zero means no seek on prepare. It is set by setVideoPath or captured from the old controller
     * in rebuildPlayer, and reset to 0 only by release(true).
     */
    int seekPosition;                       // seek to position after prepared
    private UMediaProfile mediaProfile;     // media configuration
    /**
     * Stored here and installed on the controller only in rebuildPlayer, so setting one affects
     * the next setVideoPath or setVideoURI, not the current controller.
     */
    private UMediaPlayer.OnErrorListener errorListener;
    UMediaPlayer.OnPreparedListener preparedListener;
    private UMediaPlayer.OnCompletionListener completionListener;
    private UMediaPlayer.OnInfoListener infoListener;
    UPlayerStateListener playerStateListener;
    private IMediaController mediaController;        // custom playback controller
    private TableLayout hudView;            // hud view, handed to @link{PlayerController}

    /**
     * Installed on the controller in place of the caller's prepared and state listeners, so the
     * view can seek or reconnect before the caller's listener runs.
     */
    private UPlayerStateListener internalStateListener = new PlayerStateForwarder(this);
    UMediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);

    public UVideoView(Context context) {
        super(context);
        initView(context);
    }

    public UVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * rebuild the internal player view and apply the current listeners and settings to it.
     */
    private void rebuildPlayer() {
        // Only an existing controller needs stopping; its listeners, profile and path here survive
        // because release(false) leaves them.
        if (playerView != null) {
            // The position is captured before stopping, so the new controller resumes there unless
            // setVideoPath overrides it: playing at 42000 ms, setVideoURI rebuilds with
            // seekPosition 42000 and the prepare then seeks to 42000.
            if (playerView.isInPlaybackState()) {
                seekPosition = playerView.getCurrentPosition();
                playerView.stopPlayback();
            }
            if (playerView.isBackgroundPlayEnabled()) {
                playerView.stopBackgroundPlay();
            }
            // release all but not listener
            release(false);
        }
        // detach all views
        this.removeAllViews();
        // Dropping the old reference makes the block below build a fresh controller on every
        // rebuild.
        playerView = null;
        if (playerView == null) {
            // construct settings
            playerView = new PlayerController(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            playerView.setLayoutParams(params);
            addView(playerView);
        }
        // The internal forwarder is installed rather than preparedListener, so the stored seek is
        // applied before the caller's own prepared listener runs.
        playerView.setOnPreparedListener(internalPreparedListener);
        playerView.setOnErrorListener(errorListener);
        playerView.setOnCompletionListener(completionListener);
        playerView.setOnInfoListener(infoListener);
        playerView.setOnPlayerStateListener(internalStateListener);
        playerView.setMediaProfile(mediaProfile);
        playerView.release();
        // A null HUD or media controller leaves the new controller without one.
        if (hudView != null) {
            playerView.setHudView(hudView);
        }
        if (mediaController != null) {
            playerView.setMediaController(mediaController);
        }
    }

    private void initView(Context context) {
        // init singleton log
        LoggerManager.open(context, "", "");

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // The first controller gets no listeners or profile; those are applied only when a
        // setVideoPath or setVideoURI call rebuilds the player.
        playerView = new PlayerController(context);
        playerView.setLayoutParams(params);
        addView(playerView);

        // release(true) clears this profile's map instead of dropping the object, so a reference
        // from getMediaProfile stays the same object.
        mediaProfile = new UMediaProfile();
    }

    // ===> about render config <=== //
    /**
     * @link{PlayerBase#getRenderText(android.content.Context, int)}
     */
    public static String getRenderText(Context context, int render) {
        return PlayerBase.getRenderText(context, render);
    }

    /**
     * @link{PlayerBase#getPlayerText(android.content.Context, int)}
     */
    public static String getPlayerText(Context context, int player) {
        return PlayerBase.getPlayerText(context, player);
    }

    /**
     * @link{PlayerBase#getAspectRatioText(android.content.Context, int)}
     */
    public static String getAspectRatioText(Context context, int aspectRatio) {
        return PlayerBase.getAspectRatioText(context, aspectRatio);
    }

    /**
     * @link{PlayerController#toggleRender()}
     */
    public int toggleRender() {
        // Returns 0 when there is no controller.
        return (playerView != null ? playerView.toggleRender() : 0);
    }

    /**
     * @link{PlayerController#toggleAspectRatio()}
     */
    public int toggleAspectRatio() {
        if (playerView != null) { // kept, so setVideoPath applies it again
            aspectRatio = playerView.toggleAspectRatio();
            return aspectRatio;
        }
        return 0;
    }

    /**
     * @link{PlayerController#applyAspectRatio(int)}
     */
    public int applyAspectRatio(int aspectRatio) {
        // The applied ratio is stored either way, so setVideoPath applies it again.
        if (playerView != null) {
            // Stores the value the controller returns rather than the argument.
            this.aspectRatio = playerView.applyAspectRatio(aspectRatio);
            return this.aspectRatio;
        } else {
            // With no controller the requested value is stored unchanged and applied at the next
            // setVideoPath.
            this.aspectRatio = aspectRatio;
            return this.aspectRatio;
        }
    }

    // ==> about player control method <==//

    /**
     * @link{PlayerController#release(boolean)}
     */
    public void release(boolean clearTargetstate) {
        // With false only the controller is released. With true every stored setting here is also
        // forgotten except aspectRatio, so a later setVideoPath starts with no listeners, HUD,
        // media controller or start position.
        if (playerView != null) {
            playerView.release(clearTargetstate);
        }
        // clear settings and listener if clear target state
        if (clearTargetstate) {
            // release listener callback
            errorListener = null;
            preparedListener = null;
            completionListener = null;
            infoListener = null;
            playerStateListener = null;
            // release media profile
            if (mediaProfile != null) {
                mediaProfile.getMap().clear();
            }
            // release views
            hudView = null;
            mediaController = null;
            // release playback settings
            videoPath = null;
            seekPosition = 0;
        }
    }

    /**
     * Releases the player when its screen goes.
     */
    public void onDestroy() {
        // Releases the controller directly instead of through release(true), so the listeners and
        // settings stored in this view are kept; then closes the logger opened in initView.
        playerView.release(true);
        LoggerManager.close();
    }

    /**
     * @link{PlayerController#releaseWithoutStop()}
     */
    public void releaseWithoutStop() {
        if (playerView != null) {
            playerView.releaseWithoutStop();
        }
    }

    /**
     * @link{PlayerController#updatePlayback()}
     */
    public void onPause() {
        playerView.updatePlayback();
    }

    /**
     * @link{PlayerController#resumePlayback()}
     */
    public void onResume() {
        playerView.resumePlayback();
    }

    /**
     * @link{PlayerController#start()}
     */
    public void start() {
        if (playerView != null) {
            playerView.start();
        }
    }

    /**
     * @link{PlayerController#pause()}
     */
    public void pause() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    /**
     * @link{PlayerController#stopPlayback()}
     */
    public void stopPlayback() {
        playerView.stopPlayback();
    }

    /**
     * @link{PlayerController#stopBackgroundPlay()}
     */
    public void stopBackgroundPlay() {
        if (playerView != null) {
            playerView.stopBackgroundPlay();
        }
    }

    /**
     * @link{PlayerController#enterBackground()}
     */
    public void enterBackground() {
        if (playerView != null) {
            playerView.enterBackground();
        }
    }

    /**
     * @link{PlayerController#showMediaInfo()}
     */
    public void showMediaInfo() {
        if (playerView != null) {
            playerView.showMediaInfo();
        }
    }

    /**
     * @link{PlayerController#isInPlaybackState()}
     */
    public boolean isInPlaybackState() {
        // Each query below returns false, 0 or null when there is no controller.
        return playerView != null ? playerView.isInPlaybackState() : false;
    }

    /**
     * @link{PlayerController#isBackgroundPlayEnabled()}
     */
    public boolean isBackgroundPlayEnabled() {
        return playerView != null ? playerView.isBackgroundPlayEnabled() : false;
    }

    /**
     * @link{PlayerController#isLiveStreaming()}
     */
    public boolean isLiveStreaming() {
        return playerView != null ? playerView.isLiveStreaming() : false;
    }

    /**
     * @link{PlayerController#isPlaying()}
     */
    public boolean isPlaying() {
        return playerView != null ? playerView.isPlaying() : false;
    }

    /**
     * @link{PlayerController#canPause()}
     */
    public boolean canPause() {
        return playerView != null ? playerView.canPause() : false;
    }

    /**
     * @link{PlayerController#canSeekBackward()}
     */
    public boolean canSeekBackward() {
        return playerView != null ? playerView.canSeekBackward() : false;
    }

    /**
     * @link{PlayerController#canSeekForward()}
     */
    public boolean canSeekForward() {
        return playerView != null ? playerView.canSeekForward() : false;
    }

    /**
     * @link{PlayerController#getDuration()}
     */
    public int getDuration() {
        return playerView != null ? playerView.getDuration() : 0;
    }

    /**
     * @link{PlayerController#getCurrentPosition()}
     */
    public int getCurrentPosition() {
        return playerView != null ? playerView.getCurrentPosition() : 0;
    }

    /**
     * @link{PlayerController#seekTo(int)}
     * @param position
     */
    public void seekTo(int position) {
        if (playerView != null) {
            playerView.seekTo(position);
        }
    }

    /**
     * @link{PlayerController#getBufferPercentage()}
     */
    public int getBufferPercentage() {
        return playerView != null ? playerView.getBufferPercentage() : 0;
    }

    /**
     * @link{PlayerController#getAudioSessionId()}
     */
    public int getAudioSessionId() {
        return playerView != null ? playerView.getAudioSessionId() : 0;
    }

    /**
     * @link{PlayerController#getSelectedTrack(int)}
     */
    public int getSelectedTrack(int trackType) {
        return playerView != null ? playerView.getSelectedTrack(trackType) : 0;
    }

    /**
     * @link{PlayerController#selectTrack(int)}
     */
    public void selectTrack(int track) {
        if (playerView != null) {
            playerView.selectTrack(track);
        }
    }

    /**
     * @link{PlayerController#deselectTrack(int)}
     */
    public void deselectTrack(int track) {
        if (playerView != null) {
            playerView.deselectTrack(track);
        }
    }

    /**
     * @link{PlayerController#getTrackInfo()}
     */
    public ITrackInfo[] getTrackInfo() {
        return playerView != null ? playerView.getTrackInfo() : null;
    }

    // ==> about listener <==//

    /**
     * @link{PlayerController#setOnErrorListener(UMediaPlayer.OnErrorListener)}
     */
    public void setOnErrorListener(UMediaPlayer.OnErrorListener errorListener) {
        // Takes effect at the next setVideoPath or setVideoURI, when rebuildPlayer installs it.
        this.errorListener = errorListener;
    }

    /**
     * @link{PlayerController#setOnPreparedListener(UMediaPlayer.OnPreparedListener)}
     */
    public void setOnPreparedListener(UMediaPlayer.OnPreparedListener preparedListener) {
        // PreparedForwarder reads this at each prepare, so once a rebuild has installed the
        // forwarder a new value applies to the current controller at once.
        this.preparedListener = preparedListener;
    }

    /**
     * @link{PlayerController#setOnCompletionListener(UMediaPlayer.OnCompletionListener)}
     */
    public void setOnCompletionListener(UMediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * @link{PlayerController#setOnInfoListener(UMediaPlayer.OnInfoListener)}
     */
    public void setOnInfoListener(UMediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * set the listener that receives forwarded player state, error and info events.
     */
    public void setOnPlayerStateListener(UPlayerStateListener playerStateListener) {
        // Read by PlayerStateForwarder at each event, so once a rebuild has installed it a new
        // value is used at once.
        this.playerStateListener = playerStateListener;
    }

    /**
     * Register a custom configuration for the media to play.
     */
    public void setMediaPorfile(UMediaProfile mediaProfile) {
        // Replaces the profile created in initView; the controller receives it at the next
        // rebuild.
        this.mediaProfile = mediaProfile;
    }

    /**
     * set render type of player.
     */
    public void setRender(int render) {
        // Goes straight to the current controller. No render value is stored here, so
        // rebuildPlayer does not apply it to the next controller.
        playerView.setRender(render);
    }

    /**
     * @link{PlayerController#setMediaController(IMediaController)}
     * @param mediaController
     */
    public void setMediaController(IMediaController mediaController) {
        // Stored only; attached to the controller by the next rebuild.
        this.mediaController = mediaController;
    }

    /**
     * @link{PlayerController#setHudView(TableLayout)}
     * @param hudView
     */
    public void setHudView(TableLayout hudView) {
        this.hudView = hudView;
    }

    // ==> about play source <==//

    /**
     * @link{PlayerController#getInternalMediaPlayer()}
     */
    public UMediaPlayer getInernalMediaPlayer() {
        // Null when there is no controller.
        return playerView != null ? playerView.getInternalMediaPlayer() : null;
    }

    /**
     * returns the media configuration of this view.
     */
    public UMediaProfile getMediaProfile() {
        return mediaProfile;
    }

    /**
     * @see{PlayerController#setVideoPath(String)}
     */
    public void setVideoPath(String path) {
        // A start position of 0 overwrites any position captured by the rebuild, so playback
        // begins at the start.
        setVideoPath(path, 0);
    }

    /**
     * @see{PlayerController#setVideoPath(String)}
     */
    public void setVideoPath(String path, int startPosition) {
        // Null or empty paths are rejected before the current player is torn down.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("uri is null.");
        }
        // Rebuild comes first because it captures seekPosition from the old controller. A start
        // position of 0 or more then replaces it, while a negative one such as -1 keeps the
        // captured value.
        rebuildPlayer();
        if (startPosition >= 0) {
            seekPosition = startPosition;
        }
        videoPath = path;
        playerView.setVideoPath(videoPath);
        // Reapplies the ratio stored by toggleAspectRatio or applyAspectRatio to the new
        // controller.
        playerView.applyAspectRatio(aspectRatio);
    }

    /**
     * @see{PlayerController#setVideoURI(Uri)}
     */
    public void setVideoURI(Uri uri) {
        // A null URI is rejected before the current player is torn down.
        if (uri == null) {
            throw new IllegalArgumentException("uri is null.");
        }
        // videoPath is not updated here, so a RECONNECT reloads the last path given to
        // setVideoPath, if any; seekPosition keeps whatever the rebuild captured.
        rebuildPlayer();
        playerView.setVideoURI(uri);
    }

    /**
     * list cached log files.
     */
    public File[] listCacheLogFiles() {
        // Delegates to the shared logger using this view's context.
        return LoggerManager.listCacheLogFiles(getContext());
    }

    /**
     * get cache log file root path.
     */
    public String getCacheLogPath() {
        return LoggerManager.getCacheLogPath(getContext());
    }

}
