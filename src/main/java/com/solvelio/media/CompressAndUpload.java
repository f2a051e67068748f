/*
 * Uploads a batch of local files, one after another, to a single URL and reports each step as a
 * JavaScript call string sent through a Handler. startUpload begins at index 0, and each file is
 * handled on a new background thread. Files larger than maxSize are first re-encoded as JPEG into
 * the external cache, but only if that makes them smaller. Every success or failure moves on to
 * the next index, so one bad file does not stop the batch. After the last index, the temporary
 * JPEGs are deleted and uploadComplete is sent.
 */
package com.solvelio.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CompressAndUpload {

    /**
     * Must be an Activity, because uploadFile casts it to post work on the UI thread.
     */
    private Context context;
    /**
     * Upload order: the index passed to each nativeCore callback is a position in this list, not
     * in the source JSON array.
     */
    private List<File> files; // 需要上传的文件
    /**
     * Temporary JPEGs are kept until the whole batch ends and are then deleted together.
     */
    private List<File> compressedFiles; // 已压缩的文件，上传后要删除
    /**
     * JPEG quality from 0 to 100, derived from the constructor's fraction.
     */
    private int quality;
    /**
     * One shared params object: each upload replaces its "file" entry and leaves every other field
     * unchanged.
     */
    private RequestParams params;
    private String uploadUrl;
    private AsyncHttpClient client;
    private Handler handler;
    /**
     * Size threshold in bytes, compared against File.length().
     */
    private long maxSize;

    public CompressAndUpload(Context context,JSONArray jsonArray, double quality, String url, RequestParams params, Handler handler, long maxSize) {
        this.context = context;
        // Fraction to percentage with truncation, e.g. 0.5 becomes 50.
        this.quality = (int) (quality * 100);
        uploadUrl = url;
        this.params = params;
        this.handler = handler;
        this.maxSize = maxSize;

        client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);

        files = new ArrayList<File>();
        compressedFiles = new ArrayList<File>();
        String file_path;
        // An entry that getString rejects is only logged and skipped, so later files shift to
        // lower indexes.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                file_path = jsonArray.getString(i);
                files.add(new File(file_path));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing runs until this is called; with an empty list, the first step sends uploadComplete
     * at once.
     */
    public void startUpload() {
        uploadAt(0);
    }

    /**
     * Each call starts a new thread, so decoding and compressing stay off the UI thread even when
     * the call comes from a response callback.
     */
    private void uploadAt(final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reached once, after the last file, since each index calls the next one only when
                // it finishes.
                if (index >= files.size()) {
                    for (int i = 0; i < compressedFiles.size(); i++) {
                        File file = compressedFiles.get(i);
                        file.delete();
                    }
                    sendToJs("javascript:nativeCore.uploadComplete()");
                } else {
                    sendToJs("javascript:nativeCore.uploadStart(" + index + ")");

                    File infile = files.get(index);

                    Logger.log("CompressAndUpload", "CompressAndUpload run infile.length()=" + infile.length());

                    // A missing file has length 0, so it takes this path, and params.put in
                    // uploadFile then throws FileNotFoundException, which is reported as
                    // uploadFail.
                    if (infile.length() <= maxSize) { // 文件小于等于 maxSize，不压缩直接上传
                        uploadFile(index, infile);

                    } else { // 文件大于 maxSize，需要先压缩，再上传
                        BitmapFactory.Options newOpts = new BitmapFactory.Options();
                        newOpts.inJustDecodeBounds = false;
                        newOpts.inDither = false;
                        newOpts.inPreferredConfig = null;
                        newOpts.inPurgeable = true;
                        newOpts.inInputShareable = true;

                        // No sample size is set, so the image is decoded at full resolution into
                        // memory.
                        Bitmap bitmap = BitmapFactory.decodeFile(infile.getAbsolutePath(), newOpts);
                        if (bitmap == null) { // 不是可解码的图片，按原文件上传
                            uploadFile(index, infile);
                            return;
                        }

                        // The index in the name keeps each file's JPEG separate until all of them
                        // are deleted at the end of the batch.
                        String outFile = context.getExternalCacheDir() + "/_" + index + "_compress.jpg";
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(outFile);
                            if (fos != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                                try {
                                    // Closing before the length is read means the size comparison
                                    // below sees every written byte.
                                    fos.close();

                                    File outfile = new File(outFile);

                                    Logger.log("CompressAndUpload", "CompressAndUpload run outfile.length()=" + outfile.length());

                                    // Example: a 3 MB PNG that re-encodes to 800 KB is uploaded as
                                    // the JPEG, while a 600 KB input that gives a 700 KB JPEG
                                    // keeps the original.
                                    if (outfile.length() > infile.length()) { // 压缩得到的图片更大，则按原文件上传
                                        outfile.delete();
                                    } else { // 压缩得到的图片更小，则按这个压缩的上传，且要在上传后删除这个压缩文件
                                        compressedFiles.add(outfile);
                                        infile = outfile;
                                    }

                                    uploadFile(index, infile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    sendToJs("javascript:nativeCore.uploadFail(" + index + ")");
                                    uploadAt(index + 1);
                                }
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            sendToJs("javascript:nativeCore.uploadFail(" + index + ")");
                            uploadAt(index + 1);
                        }

                    }
                }

            }
        }).start();
    }

    /**
     * Attaches the file under the "file" key and posts it from the UI thread. Either response
     * callback reports the result for this index and then continues with uploadAt(index + 1).
     */
    private void uploadFile(final int index, File uploadFile) {
        Logger.log("CompressAndUpload", "CompressAndUpload startUpload uploadFile==null?" + (uploadFile == null));
        try {
            params.put("file", uploadFile);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The response handler is created here on the UI thread, so its callbacks run
                    // there.
                    client.post(uploadUrl, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String errorStr) {
                            super.onFailure(error, errorStr);
                            Logger.log("上传结果onFailure", errorStr);
                            sendToJs("javascript:nativeCore.uploadFail(" + index + ")");
                            uploadAt(index + 1);
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            Logger.log("上传结果onSuccess", content);
                            // The server body is turned into a JavaScript literal so it can be
                            // embedded as the second argument of uploadResponse.
                            sendToJs("javascript:nativeCore.uploadResponse(" + index + ", " + toJsValue(content) + ")");
                            uploadAt(index + 1);
                        }
                    });
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            sendToJs("javascript:nativeCore.uploadFail(" + index + ")");
            uploadAt(index + 1);
        }
    }

    /**
     * Turns a response body into JavaScript source. A null body gives null. JSON objects, arrays,
     * numbers, booleans and JSON null are written back as JSON. A JSON string, or anything the
     * tokener cannot read, becomes a quoted, escaped string literal. Example: {"ok":1} stays
     * {"ok":1}, while an HTML error page ends up as a quoted string.
     */
    private static String toJsValue(String s) {
        if (s == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(s).nextValue();
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            if (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Number || value instanceof Boolean
                    || value == JSONObject.NULL) {
                String json = value.toString();
                return json != null ? json : "null";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONObject.quote(s);
    }

    /**
     * Wraps the script in a Message with what set to 6 and leaves it to the handler's owner to
     * run. Handler.sendMessage accepts calls from any thread, so this works from both the worker
     * and UI threads.
     */
    private void sendToJs(String javascriptStr) {
        Message message = new Message();
        message.what = 6;
        message.obj = javascriptStr;
        handler.sendMessage(message);
    }
}
