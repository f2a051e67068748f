package com.solvelio.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.util.AppUtil;
import com.util.DensityUtil;
import com.util.Logger;
import com.util.PermissionManager;
import com.solvelio.AppResources;
import com.solvelio.CusWidget.ActionbarBack;
import com.solvelio.CusWidget.SildingFinishLayout;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybWebView;
import com.solvelio.HybridCore.HybridJsBridge;
import com.solvelio.HybridCore.HyWebFrame;
import com.solvelio.HybridCore.JsObjCModelStore;
import com.solvelio.callback.BooleanCallback;
import com.solvelio.callback.ErrorCallback;
import com.solvelio.callback.LifecycleCallback;
import com.solvelio.callback.PairCallback;
import com.solvelio.callback.StringCallback;
import com.solvelio.callback.VoidCallback;
import com.solvelio.media.CompressAndUpload;
import com.solvelio.media.ImageCompressor;
import com.solvelio.media.VideoUploader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;
import net.tsz.afinal.FinalBitmap;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面的WebView容器
 */
public class WebNormalActivity extends Activity implements BooleanCallback, StringCallback, LifecycleCallback, ErrorCallback, PairCallback {
    ActionbarBack actionBar;
    ViewGroup contentLayout;
    protected WebView webView;
    protected HybWebView hybWebView;
    protected HybridJsBridge jsBridge;
    protected FinalBitmap imageLoader;
    protected HyWebFrame headWebFrame;
    HyWebFrame webFrame;
    // failImageview
    private ImageView failImageView;

    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            webView.loadUrl("javascript:nativeCore.barLeftClick()");
        }
    };
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            webView.loadUrl("javascript:nativeCore.barRightClick()");
        }
    };

    private View.OnClickListener secRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            webView.loadUrl("javascript:nativeCore.setBarSecRightButtonCallback()");
        }
    };

    private boolean hasBackPressCallback = false;
    private Context context;

    /**
     * 设置布局XML
     */
    protected void setContentLayoutId(int resId) {
        setContentView(resId);
    }

    private String getPathFromUri(Uri uri) {
        String path = "";
        // With no cursor the Uri is assumed to be a file Uri and its path is used. Otherwise the
        // first row's DATA column is taken as the path.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(idx);
            cursor.close();
        }
        return path;
    }

    private void compressThenUpload(final File imageFile) {
        // onFlag(true) is paired with onFlag(false) on the UI thread once compression ends. Any
        // new exit from the worker thread must still reach that reset.
        webFrame.onFlag(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 压缩后体积更小才使用压缩文件
                File finalFile;
                // 质量为100或文件不超过阈值时不压缩
                if (webFrame.webView.maxProgress == 100 || imageFile.length() <= webFrame.webView.progress) {
                    // 100 代表原图
                    finalFile = imageFile;    // 直接上传即可
                } else {
                    finalFile = ImageCompressor.compressFile(context, imageFile, webFrame.webView.maxProgress);
                    // 压缩后的确没变小
                    if (finalFile == null || finalFile.length() <= 0 || finalFile.length() >= imageFile.length()) {
                        finalFile = imageFile;
                    }
                }
                // The anonymous Runnable can only capture an effectively final local, hence this
                // copy.
                final File finalFile2 = finalFile;
                // Uploading and all webView.loadUrl calls must run on the UI thread, so the worker
                // thread only picks the file and hands off here.
                runOnUiThread(new Runnable() {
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
        PersistentCookieStore myCookieStore = new PersistentCookieStore(getApplicationContext());
        uploadImageClient.setCookieStore(myCookieStore);
        try {
            webFrame.webView.requestParams.put("file", finalFile);
            Logger.log("上传开始上传uploadImg", "上传开始上传uploadImg=" + finalFile.getAbsoluteFile());
            uploadImageClient.post(webFrame.webView.pageUrl, webFrame.webView.requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    webView.loadUrl("javascript:nativeCore.uploadImgStart()");
                }

                @Override
                public void onSuccess(int i, String s) {
                    Logger.log("上传结果onSuccess", s);
                    // The server response is spliced into a javascript: URL, so it goes through
                    // toJsStringLiteral. Without that, a quote or line break in the response body
                    // would end the call early or break it.
                    webView.loadUrl("javascript:nativeCore.uploadImgSuccess(" + toJsStringLiteral(s) + ")");
                }

                @Override
                public void onFailure(Throwable throwable, String error) {
                    Logger.log("上传结果onFailure", error);
                    webView.loadUrl("javascript:nativeCore.uploadImgFail()");
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "找不到文件", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private static String toJsStringLiteral(String value) {
        // JSONObject.quote escapes quotes, backslashes and control characters, but it leaves
        // U+2028 and U+2029 raw. Older JavaScript engines treat those as line terminators inside a
        // string literal, so they must be escaped as well or the injected javascript: call fails
        // to parse.
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    protected void initHeadWebFrame() {
        String headPath = getIntent().getExtras().getString("headPath");
        int androidHeight = getIntent().getExtras().getInt("androidHeight");
        // The head frame is built only when a non-empty headPath and a positive height in dp are
        // both supplied. Otherwise headWebFrame stays null, and onPause, onResume and onDestroy
        // check for that.
        if (!TextUtils.isEmpty(headPath) && androidHeight > 0) {
            headWebFrame = new HyWebFrame(this);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(androidHeight));
            headWebFrame.setLayoutParams(layoutParams);
            HybridJsBridge jsBridge = JsObjCModelStore.loadJsObjCModel(this);
            jsBridge.onJsCmdByKeyValue = this;
            // The header gets its own bridge instance, separate from the main page's jsBridge, and
            // both report back to this activity.
            headWebFrame.webView.setupWebViewWithCacheCheck(jsBridge, false);
            ((LinearLayout) contentLayout).addView(headWebFrame, 1);
            WebView webView = (WebView) headWebFrame.webView.getRefreshableView();
            webView.loadUrl(HybPreferences.getWebRoot(this) + "/" + headPath);
        }
    }

    public void cropImage(File compressedFile) {
        Uri fileUri = AppUtil.getUriForFile(this, compressedFile);
        // The crop result goes to temp2.jpg in the external cache. The 4663 branch of
        // onActivityResult reads that same path when no bitmap comes back in the extras.
        Uri imageResultUri = Uri.fromFile(new File(getExternalCacheDir() + "/temp2.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(fileUri, "image/*");
        intent.putExtra("crop", "true");
        // Above API 23 the crop activity receives a file Uri from AppUtil.getUriForFile. Every
        // activity that could handle the crop intent is granted write access to the output Uri,
        // and read/write flags are added for the input Uri.
        if (Build.VERSION.SDK_INT > 23) {
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, imageResultUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        if (webFrame.webView.progressValue == 0) {
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("aspectX", 1);  // 宽高比例1/1
            intent.putExtra("aspectY", 1);
        } else {
            intent.putExtra("outputX", 600);
            // progressValue acts as a width-to-height ratio, and outputY is 600 divided by it. For
            // example, 1.5 gives 600x400 and 2 gives 600x300. Zero takes the square 300x300 branch
            // above, which also avoids dividing by zero.
            intent.putExtra("outputY", (int) (600.0 / webFrame.webView.progressValue));
            intent.putExtra("aspectX", 600);  // 希望保存图片的宽
            intent.putExtra("aspectY", (int) (600.0 / webFrame.webView.progressValue));   // 希望保存图片的高
        }
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("output", imageResultUri);   // output Uri
        intent.putExtra("return-data", false);  //  do not return data
        // 裁剪结果
        startActivityForResult(intent, 4663);
    }

    @Override
    public void onMessage(String message) {
        // A value containing ".png" is treated as an icon path under the local web root. Any other
        // value is shown as button text.
        if (message.contains(".png")) {
            actionBar.backButton.setVisibility(View.VISIBLE);
            actionBar.leftButton.setVisibility(View.GONE);
            // 本地根目录加相对路径
            imageLoader.display(actionBar.backButton, HybPreferences.getWebRoot(this) + "/" + message);
            actionBar.backButton.setOnClickListener(leftClickListener);
        } else {
            actionBar.backButton.setVisibility(View.GONE);
            actionBar.leftButton.setVisibility(View.VISIBLE);
            actionBar.leftButton.setText(message);
            actionBar.leftButton.setOnClickListener(leftClickListener);
        }
    }

    @Override
    public void onEvent(String eventName, String shapeJSON) {
        // The payload is parsed as an integer and converted from dp to pixels despite the variable
        // names. It applies only when a head frame exists.
        if (eventName.equals("HYBJsObjCModel_resetHeadWebHeight") && headWebFrame != null) {
            String heightPx = shapeJSON;
            int px = Integer.parseInt(heightPx);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(px));
            headWebFrame.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onResult(boolean hasCallback) {
        // Once the page registers a callback, the hardware back key is forwarded to the page
        // instead of closing the activity.
        hasBackPressCallback = hasCallback;
    }

    protected void onWebLoadFailed() {

    }

    @Override
    public void onError(String error) {
        actionBar.setTitle(error);
        actionBar.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:nativeCore.titleClick()");
            }
        });
    }

    protected void initJsBridge() {
        jsBridge = JsObjCModelStore.loadJsObjCModel(this);
        jsBridge.onJsCmdByKeyValue = this;
        hybWebView.setupWebView(jsBridge);
    }

    @Override
    public void onStarted(String message) {
        if (message.contains(".png")) {
            actionBar.rightIconView.setVisibility(View.VISIBLE);
            imageLoader.display(actionBar.rightIconView, HybPreferences.getWebRoot(this) + "/" + message);
            actionBar.rightIconView.setOnClickListener(rightClickListener);
        } else {
            actionBar.rightButton.setVisibility(View.VISIBLE);
            actionBar.rightButton.setText(message);
            actionBar.rightButton.setOnClickListener(rightClickListener);
        }
    }

    @Override
    public void onFinished(String message) {
        if (message.contains(".png")) {
            actionBar.rightSecondIconView.setVisibility(View.VISIBLE);
            imageLoader.display(actionBar.rightSecondIconView, HybPreferences.getWebRoot(this) + "/" + message);
            actionBar.rightSecondIconView.setOnClickListener(secRightClickListener);
        } else {
            actionBar.rightSecondIconView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The two video request codes share one handler and return early so that the image
            // branches below are skipped.
            if (requestCode == 4665) {
                //获取视频路径
                VideoUploader.getInstance().handleVideoResult(this, data);
                return;
            }
            if (requestCode == 4672) {
                //获取视频路径
                VideoUploader.getInstance().handleVideoResult(this, data);
                return;
            }

            if (requestCode == 4661) {  //当拍照。
                // The camera was told to write to temp.jpg, so this path does not come from the
                // returned intent. That is also why this branch runs even when data is null.
                File compressFile = new File(getExternalCacheDir() + "/temp.jpg");
                // Photos go through cropping when refreshEnabled is false or a ratio is set. Only
                // when refreshEnabled is true and progressValue is 0 is the photo uploaded
                // directly.
                if (!webFrame.webView.refreshEnabled || webFrame.webView.progressValue != 0) {
                    cropImage(compressFile);
                } else {
                    // 直接上传拍照图片
                    compressThenUpload(compressFile);
                }
            } else if (data != null) {
                // 从相册选择图片
                if (requestCode == 4662) {
                    if (!webFrame.webView.refreshEnabled || webFrame.webView.progressValue != 0) {
                        cropImage(new File(getPathFromUri(data.getData())));
                    } else {
                        compressThenUpload(new File(getPathFromUri(data.getData())));
                    }
                } else if (requestCode == 4663) {
                    //  获取第三方 裁剪的结果
                    if (data == null || data.getExtras() == null || data.getExtras().getParcelable("data") == null) {
                        Logger.log("onActivityResult", "onActivityResult PHOTO_RESOULT");
                        File finalFile = new File(getExternalCacheDir() + "/temp2.jpg");
                        uploadImage(finalFile);
                    } else {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            Bitmap result = bundle.getParcelable("data");  // 得到 第三方 剪裁的图片对象.
                            // 压缩后上传
                            File finalFile = ImageCompressor.saveBitmapToCache(context, result, webFrame.webView.maxProgress);
                            uploadImage(finalFile);
                        }
                    }
                } else if (requestCode == 4664) {
                    String selectPhotos = data.getExtras().getString("SelectPhotoFolderResultKey");
                    try {
                        JSONArray jsonArray = new JSONArray(selectPhotos);
                        new CompressAndUpload(
                                this,
                                jsonArray,
                                webFrame.webView.maxProgress,
                                webFrame.webView.pageUrl,
                                webFrame.webView.requestParams,
                                hybWebView.messageHandler,
                                webFrame.webView.progress)
                                .startUpload();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 4660) {
                    String param = data.getExtras().getString("RETURN_RESULT");
                    hybWebView.callCloseCallback(param);
                } else {
                    // Any result code without a handler is shown to the user as a toast with the
                    // code.
                    Toast.makeText(this, "未知返回=" + requestCode, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (hasBackPressCallback) {
            webView.loadUrl("javascript:nativeCore.androidBackPressCallback()");  //android物理返回键交给页面处理
        } else {
            super.onBackPressed();
            // The custom back animation must follow super.onBackPressed, which starts finishing
            // the activity.
            overridePendingTransition(
                    AppResources.AnimRes.back_left_in,
                    AppResources.AnimRes.back_right_out
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.setSessionContinueMillis(1000);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_DUM_NORMAL);
        setContentLayoutId(AppResources.LayoutRes.activity_web_normal);
        context = this;
        imageLoader = FinalBitmap.create(this);    // Image Loader
        SildingFinishLayout mySildingFinishLayout = (SildingFinishLayout) findViewById(AppResources.IdRes.sildingFinishLayout);
        mySildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {
            @Override
            public void onSildingFinish() {
                finish();
            }
        });
        actionBar = (ActionbarBack) findViewById(AppResources.IdRes.actionbar);
        contentLayout = (ViewGroup) findViewById(AppResources.IdRes.lyContent);
        webFrame = (HyWebFrame) findViewById(AppResources.IdRes.hyWebFrame);
        failImageView = (ImageView) findViewById(AppResources.IdRes.ivFailLoad);
        hybWebView = webFrame.webView;
        // initHeadWebFrame needs contentLayout and initJsBridge needs hybWebView, so both run only
        // after the findViewById lookups.
        initHeadWebFrame();
        initJsBridge();
        hybWebView.setProgressListener(actionBar);
        hybWebView.setBarRightButtonSettingListener(this);
        hybWebView.setBarLeftButtonSettingListener(this);
        hybWebView.setBarTitleButtonSettingListener(this);
        hybWebView.setAndroidBackPress(this);
        // webView is assigned only here. The click listeners and lifecycle methods all depend on
        // onCreate having reached this point.
        webView = (WebView) hybWebView.getRefreshableView();
        hybWebView.setOnLoadUrlFailListener(new HybWebView.OnLoadUrlFailListener() {
            @Override
            public void onLoadUrlFail() {
                onWebLoadFailed();
                webFrame.setVisibility(View.GONE);
                failImageView.setVisibility(View.VISIBLE);
                failImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // reload
                        failImageView.setVisibility(View.GONE);
                        // When reloading, the frame is shown again only if the fail image is still
                        // hidden when loading finishes. A repeated failure keeps the frame hidden.
                        hybWebView.setWebLoadFinishListener(new VoidCallback() {
                            @Override
                            public void onDone() {
                                if (failImageView.getVisibility() == View.GONE) {
                                    webFrame.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        webView.loadUrl(getIntent().getExtras().getString("url"));
                    }
                });
            }
        });
        Logger.log("loadUrl", "loadUrl=" + getIntent().getExtras().getString("url"));
        webView.loadUrl(getIntent().getExtras().getString("url"));
        String title = getIntent().getExtras().getString("title");
        actionBar.setTitle(title);
        if (title == null || title.equals("")) {
            actionBar.setVisibility(View.GONE);
        }
        // Swipe-to-finish is turned off for this page, so the sliding finish listener above never
        // fires unless this is changed.
        mySildingFinishLayout.touchDisabled = true;
        int mode = getIntent().getExtras().getInt("inputMode", 0);
        // inputMode is passed straight to setSoftInputMode. The default of 0 leaves the window's
        // unspecified behaviour in place.
        getWindow().setSoftInputMode(mode);
        Boolean isHideBack = getIntent().getExtras().getBoolean("isHideBack", false);
        if (isHideBack)
            actionBar.backButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        // The head frame is destroyed first when present. The main web view is then destroyed
        // unconditionally, since onCreate always creates it.
        super.onDestroy();
        if (headWebFrame != null) {
            headWebFrame.webView.destroyWebView();
        }
        hybWebView.destroyWebView();
        if (jsBridge.webOtherLoading != null && jsBridge.webOtherLoading.isShowing()) {
            jsBridge.webOtherLoading.dismiss();
        }
        Logger.log("WebNormalActivity", "WebNormalActivity onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (headWebFrame != null) {
            WebView webView = (WebView) headWebFrame.webView.getRefreshableView();
            // Both pages get the hide notification so scripts in the header and the body can pause
            // together. onResume sends the matching reShow to both.
            webView.loadUrl("javascript:phoneAppHide()");
        }
        webView.loadUrl("javascript:phoneAppHide()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the shared PermissionManager, which is where any
        // request made from a page gets its answer.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (headWebFrame != null) {
            WebView webView = (WebView) headWebFrame.webView.getRefreshableView();
            webView.loadUrl("javascript:phoneAppReShow()");
        }
        webView.loadUrl("javascript:phoneAppReShow()");
    }
}
