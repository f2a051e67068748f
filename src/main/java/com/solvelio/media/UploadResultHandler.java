/*
 * Turns activity results from the camera, gallery, cropper, photo picker and video picker into
 * uploads for the page in one web frame. handle filters request codes and routes each one. A photo
 * is either cropped by a system crop activity that reports back under 4663, or compressed on a
 * worker thread, and then posted to the frame's URL with its parameters, while the page's
 * JavaScript hears the start, success or failure. Upload settings are read from the frame's web
 * view at each step, so they must already be set when the result arrives.
 */
package com.solvelio.media;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Toast;

import com.util.AppUtil;
import com.util.Logger;
import com.solvelio.HybridCore.HybWebView;
import com.solvelio.HybridCore.HyWebFrame;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera, gallery, crop, picked-photos and video results of a page's upload jobs, for the
 * screen that asked for them (a window or a tab screen) and the page frame that started the job.
 */
public class UploadResultHandler {
    private final Activity activity;
    private final HyWebFrame webFrame;
    /**
     * The frame's web view and the WebView inside it are cached; the JavaScript callbacks go to
     * webView.
     */
    private final HybWebView hybWebView;
    private final WebView webView;

    public UploadResultHandler(Activity activity, HyWebFrame webFrame) {
        this.activity = activity;
        this.webFrame = webFrame;
        this.hybWebView = webFrame.webView;
        this.webView = webFrame.webView.getRefreshableView();
    }

    /**
     * Handles the result when it answers one of the upload requests (4661-4665, 4672); false
     * otherwise.
     */
    public boolean handle(int requestCode, int resultCode, Intent data) {
        // && binds tighter than ||, so this reads as not OK, or outside 4661 to 4665 and not 4672.
        // For example, OK with 4672 passes, OK with 4666 returns false, and every cancelled result
        // returns false.
        if (resultCode != Activity.RESULT_OK || (requestCode < 4661 || requestCode > 4665) && requestCode != 4672) {
            return false;
        }
        // 4665 and 4672 both hand the intent to the video uploader as it is.
        if (requestCode == 4665) {
            //获取视频路径
            VideoUploader.getInstance().handleVideoResult(activity, data);
            return true;
        }
        if (requestCode == 4672) {
            //获取视频路径
            VideoUploader.getInstance().handleVideoResult(activity, data);
            return true;
        }

        if (requestCode == 4661) {  //当拍照。
            // The photo is read from temp.jpg in the external cache, not from data; data is needed
            // only by the branches below.
            File compressFile = new File(activity.getExternalCacheDir() + "/temp.jpg");
            // Photos go through cropping when the page asks to edit them or a ratio is set. Only
            // when edit is false and cutScale is 0 is the photo uploaded directly.
            if (webFrame.webView.edit || webFrame.webView.cutScale != 0) {
                cropImage(compressFile);
            } else {
                // 直接上传拍照图片
                compressThenUpload(compressFile);
            }
        } else if (data != null) {
            // 从相册选择图片
            if (requestCode == 4662) {
                if (webFrame.webView.edit || webFrame.webView.cutScale != 0) {
                    // getPathFromUri turns the gallery Uri into a file path before cropping or
                    // compressing.
                    cropImage(new File(getPathFromUri(data.getData())));
                } else {
                    compressThenUpload(new File(getPathFromUri(data.getData())));
                }
            } else if (requestCode == 4663) {
                //  获取第三方 裁剪的结果
                if (data == null || data.getExtras() == null || data.getExtras().getParcelable("data") == null) {
                    Logger.log("onActivityResult", "onActivityResult PHOTO_RESOULT");
                    File finalFile = new File(activity.getExternalCacheDir() + "/temp2.jpg");
                    uploadImage(finalFile);
                } else {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap result = bundle.getParcelable("data");  // 得到 第三方 剪裁的图片对象.
                        // 压缩后上传
                        File finalFile = ImageCompressor.saveBitmapToCache(activity, result, webFrame.webView.quality);
                        uploadImage(finalFile);
                    }
                }
            } else if (requestCode == 4664) {
                // The picker returns the chosen photos as a JSON array string; a malformed string
                // is only logged.
                String selectPhotos = data.getExtras().getString("SelectPhotoFolderResultKey");
                try {
                    JSONArray jsonArray = new JSONArray(selectPhotos);
                    // Quality is a percentage turned into a fraction here, so 80 becomes 0.8.
                    new CompressAndUpload(
                            activity,
                            jsonArray,
                            webFrame.webView.quality / 100.0,
                            webFrame.webView.uploadUrl,
                            webFrame.webView.requestParams,
                            hybWebView.messageHandler,
                            webFrame.webView.ignoreCompressLength)
                            .startUpload();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every accepted code returns true, even when data was null and nothing ran for 4662 to
        // 4664.
        return true;
    }

    private String getPathFromUri(Uri uri) {
        String path = "";
        // A null cursor falls back to the Uri's own path.
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            path = uri.getPath();
        } else {
            // Only the DATA column of the first row is read, and the cursor is closed afterwards.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(idx);
            cursor.close();
        }
        return path;
    }


    private void compressThenUpload(final File imageFile) {
        // The flag is raised before the worker starts and cleared on the UI thread just before the
        // upload, so it spans the compression.
        webFrame.onFlag(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 压缩后体积更小才使用压缩文件
                File finalFile;
                // 质量为100或文件不超过阈值时不压缩
                if (webFrame.webView.quality == 100 || imageFile.length() <= webFrame.webView.ignoreCompressLength) {
                    // 100 代表原图
                    finalFile = imageFile;    // 直接上传即可
                } else {
                    // Example: quality 80, a 500 KB photo and a 200 KB threshold lead here; if the
                    // result is 520 KB, the check below keeps the original.
                    finalFile = ImageCompressor.compressFile(activity, imageFile, webFrame.webView.quality);
                    // 压缩后的确没变小
                    if (finalFile == null || finalFile.length() <= 0 || finalFile.length() >= imageFile.length()) {
                        finalFile = imageFile;
                    }
                }
                final File finalFile2 = finalFile;
                // The flag reset and the upload run back on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webFrame.onFlag(false);
                        uploadImage(finalFile2);
                    }
                });
            }
        }).start();
    }


    private void uploadImage(File finalFile) {
        // 填充文件相关参数
        AsyncHttpClient uploadImageClient = new AsyncHttpClient();
        // A persistent cookie store sends the app's saved cookies with the upload and keeps any
        // that come back.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(activity.getApplicationContext());
        uploadImageClient.setCookieStore(myCookieStore);
        try {
            // "file" goes into the frame's shared parameter object, replacing any earlier file,
            // next to the page's own fields. A missing file makes put throw, which ends in the
            // toast below.
            webFrame.webView.requestParams.put("file", finalFile);
            Logger.log("上传开始上传uploadImg", "上传开始上传uploadImg=" + finalFile.getAbsoluteFile());
            uploadImageClient.post(webFrame.webView.uploadUrl, webFrame.webView.requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // Each callback calls a function on the page's nativeCore object: start first,
                    // then success or failure.
                    webView.loadUrl("javascript:nativeCore.uploadImgStart()");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Logger.log("上传结果onSuccess", content);
                    // The response body is embedded as a quoted JavaScript string, so quotes or
                    // newlines in it can't break the call.
                    webView.loadUrl("javascript:nativeCore.uploadImgSuccess(" + toJsStringLiteral(content) + ")");
                }

                @Override
                public void onFailure(Throwable throwable, String error) {
                    Logger.log("上传结果onFailure", error);
                    webView.loadUrl("javascript:nativeCore.uploadImgFail()");
                }
            });
        } catch (Exception e) {
            Toast.makeText(activity, "找不到文件", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    private static String toJsStringLiteral(String value) {
        // quote adds the surrounding quotes and escapes quotes, backslashes and control
        // characters; the two Unicode separators are also escaped, because they end a line in
        // older JavaScript and would split the call.
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }


    public void cropImage(File compressedFile) {
        // The source image is shared through a FileProvider Uri on newer systems, while the output
        // stays a plain file Uri in the external cache.
        Uri fileUri = AppUtil.getUriForFile(activity, compressedFile);
        Uri imageResultUri = Uri.fromFile(new File(activity.getExternalCacheDir() + "/temp2.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(fileUri, "image/*");
        intent.putExtra("crop", "true");
        // From Android N up, each activity that can crop gets write access to the output Uri, and
        // the intent grants read and write on the source.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, imageResultUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // A cutScale of 0 gives a 300x300 square.
        if (webFrame.webView.cutScale == 0) {
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("aspectX", 1);  // 宽高比例1/1
            intent.putExtra("aspectY", 1);
        } else {
            intent.putExtra("outputX", 600);
            // cutScale acts as a width-to-height ratio, and outputY is 600 divided by it. For
            // example, 1.5 gives 600x400 and 2 gives 600x300. Zero takes the square 300x300 branch
            // above, which also avoids dividing by zero.
            intent.putExtra("outputY", (int) (600.0 / webFrame.webView.cutScale));
            intent.putExtra("aspectX", 600);  // 希望保存图片的宽
            intent.putExtra("aspectY", (int) (600.0 / webFrame.webView.cutScale));   // 希望保存图片的高
        }
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // temp2.jpg is the file that handle reads back under 4663.
        intent.putExtra("output", imageResultUri);   // output Uri
        intent.putExtra("return-data", false);  //  do not return data
        // 裁剪结果
        activity.startActivityForResult(intent, 4663);
    }
}
