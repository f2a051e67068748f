/*
 * Records a video with the camera or picks one from the gallery, checks its length and size, then
 * uploads it with progress reporting. startCapture must run first: it stores the URL, form fields,
 * duration limit and four listeners in the shared instance, then launches the activity.
 * handleVideoResult reads that state to validate the returned video, may ask the user to confirm a
 * large upload, and calls uploadFile. Each end state calls reset, so the instance holds one
 * request's state at a time, and a second startCapture before the first ends replaces it.
 */
package com.solvelio.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class VideoUploader {
    /**
     * Created lazily by getInstance and shared, so the state stored by startCapture is still there
     * when handleVideoResult runs.
     */
    private static VideoUploader instance = null;

    private String url;
    private RequestParams params;
    /**
     * Limit in seconds: it is compared with the measured duration and also passed to the camera as
     * its duration limit.
     */
    private int maxDuration;
    private StartListener startListener;
    private ProgressListener progressListener;
    private SuccessListener successListener;
    private ErrorListener errorListener;

    /**
     * Time of the last forwarded progress event in milliseconds; reset does not clear it.
     */
    private long lastProgressTime = 0;

    public static synchronized VideoUploader getInstance() {
        if (instance == null) {
            instance = new VideoUploader();
        }
        return instance;
    }

    /**
     * Finds a content URI's file path through the content resolver, using the first row's DATA
     * column. When the query returns no cursor, the URI's own path is used instead. An empty
     * result makes getString throw, and handleVideoResult reports that as a generic error.
     */
    private String getFilePath(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String filePath = cursor.getString(index);
            cursor.close();
            return filePath;
        }
    }

    /**
     * Builds a new client for each upload, with persistent cookies, and posts the file under the
     * "file" key alongside the stored fields. Every listener call comes from the response handler.
     */
    private void uploadFile(final Context context, final File file) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            PersistentCookieStore cookieStore = new PersistentCookieStore(context);
            client.setCookieStore(cookieStore);
            // Zero retries, so a failed request goes straight to onFailure.
            client.setMaxRetriesAndTimeout(0, 1500);
            params.put("file", file);
            client.post(url, params, new AsyncHttpResponseHandler() {
                public void onCancel() {
                    VideoUploader.this.errorListener.onError("上传取消");
                    reset();
                }

                @Override
                public void onFailure(Throwable error, String errorStr) {
                    super.onFailure(error, errorStr);
                    Logger.log("onFailure", "onFailure error=" + errorStr);
                    VideoUploader.this.errorListener.onError("上传失败");
                    reset();
                }

                @Override
                public void onProgress(int progress, int total) {
                    super.onProgress(progress, total);
                    // 达到一定时间才执行一次回调
                    long currentTime = new Date().getTime();
                    long oneSecond = 1000;
                    if (currentTime - lastProgressTime > oneSecond) {
                        lastProgressTime = currentTime;
                        VideoUploader.this.progressListener.onProgress(progress, total);
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    VideoUploader.this.startListener.onStart();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    VideoUploader.this.successListener.onSuccess(content);
                    reset();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every stored request value, listeners included, after each end state.
     * lastProgressTime is left as is.
     */
    private void reset() {
        url = "";
        params = null;
        maxDuration = 0;
        startListener = null;
        progressListener = null;
        successListener = null;
        errorListener = null;
    }

    /**
     * Handles the intent returned by the camera or picker and relies on the maxDuration and
     * listeners stored by startCapture. A null intent is reported as a failure to get the video.
     */
    public void handleVideoResult(final Context context, Intent videoIntent) {
        try {
            if (videoIntent == null) {
                errorListener.onError("获取视频失败");
                reset();
                return;
            }
            Uri videoUri = videoIntent.getData();
            String path = getFilePath(context, videoUri);
            final File file = new File(path);
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(file.getAbsolutePath());
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Milliseconds to whole seconds, truncated: 15999 ms gives 15 and passes a 15-second
            // limit. If prepare failed, that is only logged, and whatever duration the player then
            // reports is used.
            int duration = player.getDuration() / 1000;
            player.release();

            if (duration > maxDuration) {
                errorListener.onError("视频时长总共" + duration + "秒，不能大于" + maxDuration + "秒");
                reset();
                return;
            }

            // Whole mebibytes, truncated: 10.9 MiB gives 10 and skips the prompt, so only 11 MiB
            // and above asks for confirmation.
            long fileSize = file.length() / 1024 / 1024;

            if (fileSize > 10) { // 视频文件超过10M，上传就可能较慢，需要提示
                // Confirming starts the upload; declining reports a user cancel and resets.
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setMessage("视频文件总共" + fileSize + "M，上传可能较慢，是否确定上传？")
                        .setPositiveButton("上传",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        uploadFile(context, file);
                                    }
                                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                errorListener.onError("用户取消上传");
                                reset();
                            }
                        })
                        .create();
                alertDialog.show();
            } else {
                uploadFile(context, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorListener.onError("上传出错");
            reset();
        }
    }

    /**
     * Stores the request state, then launches either the camera or the video picker. The returned
     * result intent must then be passed to handleVideoResult.
     */
    public void startCapture(Context context, String source, String url, JSONObject jsonParam,
                             int maxDuration, StartListener startListener,
                             ProgressListener progressListener, SuccessListener successListener,
                             ErrorListener errorListener) {

        try {
            this.url = url;
            params = new RequestParams();
            if (jsonParam != null) {
                // Each JSON value is copied with getString, so numbers and booleans are sent as
                // their text form.
                Iterator paramsKeys = jsonParam.keys();
                while (paramsKeys.hasNext()) {
                    String key = paramsKeys.next().toString();
                    String value = jsonParam.getString(key);
                    params.put(key, value);
                }
            }
            this.maxDuration = maxDuration;
            this.startListener = startListener;
            this.progressListener = progressListener;
            this.successListener = successListener;
            this.errorListener = errorListener;

            // Any source other than "camera" opens the gallery picker, and the two request codes
            // let the activity result tell them apart. A null source throws here and is reported
            // as an unknown error through the errorListener already stored.
            if (source.equals("camera")) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration);
                ((Activity) context).startActivityForResult(intent, 4665);

            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                ((Activity) context).startActivityForResult(intent, 4672);
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.errorListener.onError("未知错误");
            reset();
        }
    }

    public interface StartListener {
        void onStart();
    }

    /**
     * Receives at most one update per second, throttled in uploadFile.
     */
    public interface ProgressListener {
        void onProgress(long progress, long total);
    }

    public interface SuccessListener {
        void onSuccess(String responseString);
    }

    /**
     * Receives a short message for each failure, rejection or cancel, and a reset follows each
     * such call.
     */
    public interface ErrorListener {
        void onError(String error);
    }

}
