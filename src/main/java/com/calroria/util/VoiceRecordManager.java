package com.calroria.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice message at a time with MediaRecorder into an AMR file, and sends the
 * handler the microphone level as message what 0..13 while recording.
 */
public class VoiceRecordManager {
    /**
     * Levels 0 through 13, matching the handler's what values.
     */
    private static final int LEVELS = 14;

    private final Handler handler;
    private MediaRecorder recorder;
    private volatile boolean recording;
    private long startTime;
    private File file;

    public VoiceRecordManager(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts a new recording in the app's external files, or its private files without them.
     */
    public String startRecording(Context context) throws IOException {
        // A recording still running is stopped and its file deleted first, so only one exists at a
        // time.
        discardRecording();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Named by the current milliseconds, so each start gets a new file.
        file = new File(dir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        startTime = SystemClock.elapsedRealtime();
        recording = true;
        // The thread checks against this recorder, so a later start ends it even though recording
        // is true again.
        final MediaRecorder current = recorder;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording && current == recorder) {
                        // Amplitude 0..32767 scales to 0..13: 32767 gives 13, 16384 gives 6.
                        handler.sendEmptyMessage(current.getMaxAmplitude() * (LEVELS - 1) / 32767);
                        // About ten level messages a second.
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    // the recorder was released while its level was read
                }
            }
        }).start();
        return file.getAbsolutePath();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Stops a running recording and deletes its file.
     */
    public void discardRecording() {
        if (recorder != null) {
            release();
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Returns the length in seconds; 401 when nothing was written, which is what a recording
     * without the microphone permission leaves.
     */
    public int stopRecording() {
        // 0 when no recording is running.
        if (recorder == null) {
            return 0;
        }
        release();
        if (file == null || !file.isFile() || file.length() == 0) {
            if (file != null) {
                file.delete();
            }
            return 401;
        }
        // Whole seconds, rounded down: 2.9 s gives 2.
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public String getVoiceFileName() {
        return file == null ? null : file.getName();
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    private void release() {
        // Cleared first so the level thread leaves its loop.
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio arrived
        }
        recorder.release();
        // Null marks that nothing is recording, for discard and stop.
        recorder = null;
    }
}
