/*
 * Shows a hold-to-talk recording overlay. A touch on a caller's button is passed to handleTouch,
 * which starts recording on press and swaps the hint while the finger moves. On release it either
 * discards the take, or stops it and hands the file path and length to a VoiceRecordListener. The
 * VoiceRecordManager drives the microphone animation by posting messages to frameHandler, whose
 * what value picks a frame. A screen-dim wake lock is held from startRecording until stopRecording
 * or stopAndGetDuration releases it, and those same calls hide the overlay again.
 */
package com.calroria.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calroria.AppResources;
import com.calroria.ui.widget.chatrow.ChatRowManager;
import com.calroria.util.MessageDigestUtils;
import com.calroria.util.VoiceRecordManager;

public class EaseVoiceRecorderView extends RelativeLayout {
    protected Context context;
    /**
     * Acquired in startRecording and released on each stop or failure path; every release is
     * guarded by isHeld, so stopping twice does not release twice.
     */
    protected PowerManager.WakeLock wakeLock;
    protected ImageView micImage;
    protected TextView recordingHint;
    protected VoiceRecordManager voiceRecordManager;
    /**
     * Fourteen animation frames, indexes 0 to 13; frameHandler uses msg.what directly as the
     * index, so the manager must post what values in that range.
     */
    protected Drawable[] micDrawables;
    // msg.what selects the microphone animation frame
    protected Handler frameHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The handler was created with no looper argument, so this runs on the looper of the
            // thread that constructed the view, even when the manager posts from elsewhere.
            micImage.setImageDrawable(micDrawables[msg.what]);
        }
    };

    public EaseVoiceRecorderView(Context context) {
        super(context);
        initView(context);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shared by all three constructors: inflates the layout into this view itself, looks up the
     * image and hint, and hands frameHandler to the manager so it can post animation frames.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(AppResources.layout.ease_widget_voice_recorder, this);
        micImage = (ImageView) findViewById(AppResources.id.mic_image);
        recordingHint = (TextView) findViewById(AppResources.id.recording_hint);

        voiceRecordManager = new VoiceRecordManager(frameHandler);

        micDrawables = new Drawable[]{
                getResources().getDrawable(AppResources.drawable.ease_record_animate_01),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_02),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_03),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_04),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_05),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_06),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_07),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_08),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_09),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_10),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_11),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_12),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_13),
                getResources().getDrawable(AppResources.drawable.ease_record_animate_14)};

        // A screen-dim lock keeps the screen from turning off while a take is in progress.
        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
    }

    /**
     * Needs external storage first; without it only a toast is shown and nothing is acquired.
     * Otherwise it takes the lock, shows the overlay with the move-up hint and starts the manager.
     * If any step throws, the lock is released, the take discarded and the overlay hidden, so a
     * failed start leaves nothing held.
     */
    public void startRecording() {
        if (!MessageDigestUtils.isSdcardExist()) {
            Toast.makeText(context, AppResources.string.Send_voice_need_sdcard_support, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        try {
            wakeLock.acquire();
            this.setVisibility(View.VISIBLE);
            recordingHint.setText(context.getString(AppResources.string.move_up_to_cancel));
            recordingHint.setBackgroundColor(Color.TRANSPARENT);
            voiceRecordManager.startRecording(context);
        } catch (Exception e) {
            e.printStackTrace();
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (voiceRecordManager != null) {
                voiceRecordManager.discardRecording();
            }
            this.setVisibility(View.INVISIBLE);
            // From Android 6.0 on, RECORD_AUDIO is a runtime permission, so the toast tells a
            // missing permission apart from other failures. This path casts context to Activity,
            // so the view must be created with an Activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PackageManager pm = ((Activity) context).getPackageManager();
                if (pm.checkPermission(Manifest.permission.RECORD_AUDIO, ((Activity) context).getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, AppResources.string.recoding_permission_fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, AppResources.string.recoding_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, AppResources.string.recoding_fail, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Meant to be called from the record button's touch listener with its result returned. True
     * for down, move and up keeps the gesture coming here; any other action, such as a cancel,
     * discards the take and returns false.
     */
    public boolean handleTouch(View view, MotionEvent event, final VoiceRecordListener listener) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    // Stops any chat voice message that is playing before the microphone is
                    // opened.
                    if (ChatRowManager.enabled) {
                        ChatRowManager.handler.stopPlaying();
                    }
                    view.setPressed(true);
                    startRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                    view.setPressed(false);
                }

                return true;
            case MotionEvent.ACTION_MOVE: {
                // Y is relative to the touched view, so a negative value means the finger is above
                // its top edge. For example y = -20 shows the release-to-cancel hint, while y = 15
                // restores the normal one.
                if (event.getY() < 0) {
                    showReleaseToCancelHint();
                } else {
                    showMoveUpToCancelHint();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                view.setPressed(false);
                // Releasing above the view cancels: stopRecording discards the audio instead of
                // producing a length.
                if (event.getY() < 0) {
                    // discard the recorded audio.
                    stopRecording();
                } else {
                    // stop recording and send voice file
                    try {
                        // A positive length other than 401 is passed to the listener together with
                        // the file path.
                        int length = stopAndGetDuration();
                        if (length > 0 && length != 401) {
                            if (listener != null) {
                                listener.onRecordFinished(getVoiceFilePath(), length);
                            }
                        } else if (length == 401) {
                            // 401: recording without permission
                            Toast.makeText(context, AppResources.string.Recording_without_permission, Toast.LENGTH_SHORT).show();
                        } else {
                            // Reached for a length of zero or less, which is treated as a take too
                            // short to send.
                            Toast.makeText(context, AppResources.string.The_recording_time_is_too_short, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while stopping is explained by checking storage permissions
                        // first, then RECORD_AUDIO, falling back to a generic send-failure
                        // message. Before Android 6.0 only the generic message is shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PackageManager pm = ((Activity) context).getPackageManager();
                            if (pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, ((Activity) context).getPackageName()) != PackageManager.PERMISSION_GRANTED
                                    || pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ((Activity) context).getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(context, AppResources.string.recoding_storage_fail, Toast.LENGTH_SHORT).show();
                            } else if (pm.checkPermission(Manifest.permission.RECORD_AUDIO, ((Activity) context).getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(context, AppResources.string.recoding_permission_fail, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, AppResources.string.send_failure_please, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, AppResources.string.send_failure_please, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                return true;
            default:
                stopRecording();
                return false;
        }
    }

    public void showReleaseToCancelHint() {
        recordingHint.setText(context.getString(AppResources.string.release_to_cancel));
        recordingHint.setBackgroundResource(AppResources.drawable.ease_recording_text_hint_bg);
    }

    public void showMoveUpToCancelHint() {
        recordingHint.setText(context.getString(AppResources.string.move_up_to_cancel));
        recordingHint.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Cancels a take: releases the lock and, only if the manager is still recording, discards the
     * audio and hides the overlay. Exceptions raised while discarding are ignored.
     */
    public void stopRecording() {
        if (wakeLock.isHeld())
            wakeLock.release();
        try {
            if (voiceRecordManager.isRecording()) {
                voiceRecordManager.discardRecording();
                this.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Notified by handleTouch once a take is kept; recordTimes is the value returned by the
     * manager's stopRecording.
     */
    public interface VoiceRecordListener {
        /**
         * on voice file record finished
         *
         * @param filePath    recorded file path
         * @param recordTimes length of the recording
         */
        void onRecordFinished(String filePath, int recordTimes);
    }

    /**
     * Hides the overlay and releases the lock before stopping, so both are undone even if stopping
     * throws. The result is the manager's length, and handleTouch treats 401 and non-positive
     * values as failures.
     */
    public int stopAndGetDuration() {
        this.setVisibility(View.INVISIBLE);
        if (wakeLock.isHeld())
            wakeLock.release();
        return voiceRecordManager.stopRecording();
    }

    public String getVoiceFileName() {
        return voiceRecordManager.getVoiceFileName();
    }

    /**
     * Both getters delegate to the manager; handleTouch reads the path right after
     * stopAndGetDuration to get the finished file.
     */
    public String getVoiceFilePath() {
        return voiceRecordManager.getVoiceFilePath();
    }

}
