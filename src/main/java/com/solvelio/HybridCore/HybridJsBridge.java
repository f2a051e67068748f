/*
 * Exposes native Android features to page JavaScript through @JavascriptInterface methods, which
 * WebView invokes on its own bridge thread rather than the UI thread. Most methods parse a JSON
 * argument string, then either post a Message to the attached HybWebView's messageHandler or do UI
 * work through runOnUiThread on mContxt cast to Activity. Results go back to the page as
 * javascript: strings that call a nativeCore function or a caller-named function, carried in
 * Messages with what 6. setHybWebView must run before any method that touches webView, and mContxt
 * must be an Activity for the methods that cast it. In most methods a JSONException is printed and
 * the call ends without reaching the page.
 */
package com.solvelio.HybridCore;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.util.Logger;
import com.util.PackageUtils;
import com.util.PermissionManager;
import com.solvelio.AppResources;
import com.solvelio.Activity.DTabMainActivity;
import com.solvelio.Activity.DWebNormalActivity;
import com.solvelio.Activity.PhotoBrowserActivity;
import com.solvelio.Activity.SelectPhotoFolderActivity;
import com.solvelio.Activity.TabMainActivity;
import com.solvelio.Activity.TwoWebActivity;
import com.solvelio.Activity.WebNormalActivity;
import com.solvelio.CusWidget.LoadingDialog;
import com.solvelio.CusWidget.SelectDialog;
import com.solvelio.callback.LifecycleCallback;
import com.solvelio.callback.PairCallback;
import com.solvelio.media.Md5Signer;
import com.solvelio.media.VideoUploader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalletec.DownloadService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridJsBridge {
    /**
     * Used for dialogs, services, preferences and broadcasts; many methods cast it to Activity, so
     * it must be one whenever those methods run.
     */
    public Context mContxt;//上下文
    /**
     * Receives almost every result through its messageHandler; it stays null until setHybWebView
     * is called, and methods that post to it throw NullPointerException before then.
     */
    protected HybWebView webView;

    /**
     * Optional listener for the head and bottom height changes; when it is null,
     * resetHeadWebHeight and resetBottomWebHeight do nothing.
     */
    public PairCallback onJsCmdByKeyValue;
    /**
     * Created lazily by isShowWebOtherLoading on the first show and reused afterwards, so one
     * dialog instance serves every later show and hide.
     */
    public LoadingDialog webOtherLoading;

    /**
     * Leaves mContxt null; it must be assigned before any method that uses the context.
     */
    public HybridJsBridge(){

    }

    public HybridJsBridge(Context context){
        mContxt = context;
    }

    //发送http请求广播
    private void sendHttpBroadcast(String reqType,String url,String reqParams,boolean isSucceed,String result){
        // Runs only when HybridLoader reports the watcher package installed; setPackage limits
        // delivery to receivers in that one package.
        if(HybridLoader.getInstance().bubbleWatcherInstalled) {
            Intent intent = new Intent();
            intent.setAction("com.quadatix.bubblewatcher.BubbleService.BROAD_CAST_ACTION");
            intent.setPackage("com.quadatix.bubblewatcher");
            // The fixed action extra "http" tags the broadcast kind; the other extras mirror
            // request's method, URL, params JSON, outcome and either the response body or the
            // failure content.
            intent.putExtra("action","http");
            intent.putExtra("type", reqType);
            intent.putExtra("url", url);
            intent.putExtra("params", reqParams);
            intent.putExtra("isSuccess", isSucceed);
            intent.putExtra("result", result);

            mContxt.sendBroadcast(intent);
        }
    }

    //下载新的apk
    @JavascriptInterface
    public void androidDownloadApk(String argsJSON) {
        try {
            // All four keys are required: a missing one throws JSONException and no download
            // starts.
            final JSONObject argsObj = new JSONObject(argsJSON);
            final String url = argsObj.getString("url");
            final String directory = argsObj.getString("download_apk_directory");
            final String apkName = argsObj.getString("download_apk_name");
            final boolean isShowProcessDlg = argsObj.getBoolean("isShowProcessDlg");
            // The directory string is appended straight onto the storage root path, so it needs a
            // leading separator; for example root /storage/emulated/0 with "/apps" and "a.apk"
            // resolves to /storage/emulated/0/apps/a.apk.
            File storageRoot = Environment.getExternalStorageDirectory();
            final String sdCardPath = storageRoot.getAbsolutePath() + directory;
            // Canonical paths resolve ".." segments and symlinks, so a directory or name that
            // leads outside the storage root makes the call return silently without starting the
            // service.
            if (!isInsideDirectory(storageRoot, new File(sdCardPath, apkName))) {
                return;
            }
            ((Activity)mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread; the service gets the resolved directory and the file
                    // name as separate extras, plus the app icon id read from HybPreferences and
                    // the progress-dialog flag.
                    Intent intent = new Intent(mContxt, DownloadService.class);
                    intent.putExtra("url", url);
                    intent.putExtra("SDCardPath", sdCardPath);
                    intent.putExtra("fileName", apkName);
                    intent.putExtra("iconId", HybPreferences.getAppIconId(mContxt));
                    intent.putExtra("isShowProcessDlg", isShowProcessDlg);
                    mContxt.startService(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when target lies strictly below base. A separator is added to the base
     * before the prefix test so a sibling such as /sdcard2 is not taken as inside /sdcard; the
     * base itself also fails, since "/sdcard" does not start with "/sdcard/". getCanonicalPath can
     * throw IOException, which the caller catches.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    //获取已下载新版本apk的版本
    @JavascriptInterface
    public void androidGetCurrDownloadVersion() {
        // DownloadService supplies the downloaded apk's version as a float, which is placed
        // straight into the callback expression, so the page receives a numeric literal such as
        // 2.1.
        final float downloadedApkNewestVersion = DownloadService.getDownloadedApkVersion(mContxt);
        Logger.log("androidGetCurrDownloadVersion", "androidGetCurrDownloadVersion=" + downloadedApkNewestVersion);

        // Code 6 carries a javascript: string to messageHandler; every nativeCore or caller-named
        // callback in this class uses this same code.
        Message message = new Message();
        message.what = 6;
        message.obj = "javascript:nativeCore.androidGetCurrDownloadVersionCallback(" + downloadedApkNewestVersion + ")";
        webView.messageHandler.sendMessage(message);
    }

    //安装已下载的新版本apk
    @JavascriptInterface
    public void androidInstallNewApk(){
        ((Activity)mContxt).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Installation is handed to DownloadService on the UI thread; nothing is reported
                // back to the page.
                DownloadService.installApk(mContxt);
            }
        });
    }

    //通过外部浏览器去跳转某个网页
    @JavascriptInterface
    public void androidTurnToWebsite(String msgStr) {
        // The string is parsed as given, so any value yields a Uri; the VIEW intent is handed to
        // messageHandler under code 15 rather than started here.
        Uri uri = Uri.parse(msgStr);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);

        Message message = new Message();
        message.what = 15;
        message.obj = it;
        webView.messageHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void callNativeFuntion(String str) {
        // Shows the argument in a long toast and logs it; nothing is returned to the page.
        Toast.makeText(mContxt, "从js调用本地=" + str, Toast.LENGTH_LONG).show();
        Logger.log("HYBJsObjCModel", "HYBJsObjCModel callNativeFuntion=" + str);
    }

    //从js访问本地的方法
    @JavascriptInterface
    public void checkPermission(String obj) {
        // Collects the page-side names whose mapped Android permission is not granted; the
        // callback below is sent even after a JSONException, holding whatever was collected before
        // it.
        final JSONArray deniedArr = new JSONArray();

        try {
            JSONArray jsonArr = new JSONArray(obj);
            // Below API 23 permissions are granted at install time, so the loop is skipped and the
            // callback gets an empty array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PackageManager pm = mContxt.getPackageManager();
                for (int i = 0; i < jsonArr.length(); i++) {
                    String permission = jsonArr.getString(i);
                    // permissionMap turns the page's short name into an Android permission string,
                    // which PackageManager checks against this app's own package.
                    boolean hasPermission = (PackageManager.PERMISSION_GRANTED ==
                            pm.checkPermission(PermissionManager.getInstance().permissionMap.get(permission), mContxt.getPackageName()));//permission是权限字符串，  如："android.permission.CALL_PHONE"。
                    if (!hasPermission) {
                        deniedArr.put(permission);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message message = new Message();
        message.what = 6;
        // For example, with two denied names the page runs
        // nativeCore.checkPermissionCallback(["a","b"]); with none it receives [].
        message.obj = "javascript:nativeCore.checkPermissionCallback(" + deniedArr.toString() + ")";
        webView.messageHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void closeWin(String jsonVal) {//关闭按钮显示
        Message message = new Message();
        message.what = 8;
        message.obj = jsonVal;
        webView.messageHandler.sendMessage(message);
    }

    //返回被加密的字符串
    @JavascriptInterface
    public String encrypt(String originStr) {
        // The value is produced synchronously and returned to the calling JavaScript; no callback
        // message is involved.
        return Md5Signer.sign(originStr);
    }

    //获取手机型号
    @JavascriptInterface
    public String getDeviceModel() {
        return Build.MODEL;
    }

    //获取sharedPreferences里面存的数据
    @JavascriptInterface
    public String getDictionaryValue(String key) {
        // Reads the same private preferences file that saveDictionary writes, named by the
        // SolveLio string resource; a missing key returns an empty string.
        SharedPreferences sp = mContxt.getSharedPreferences(mContxt.getResources().getString(AppResources.StringRes.SolveLio), Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public HybWebView getHybWebView() {
        return webView;
    }

    //获取当前手机IMEInumber
    @JavascriptInterface
    public String getImeiUuid() {
        // Returns whatever TelephonyManager.getDeviceId gives, which requires the phone-state
        // permission to be held.
        TelephonyManager tm = (TelephonyManager) mContxt.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    //获取系统版本
    @JavascriptInterface
    public int getSystemBuildCode(){
        // The numeric API level, unlike getSystemVersion which returns the release string.
        return Build.VERSION.SDK_INT;
    }

    //获取系统平台
    @JavascriptInterface
    public String getSystemPlatform(){
        return "Android";
    }
    //获取系统版本
    @JavascriptInterface
    public String getSystemVersion(){
        return Build.VERSION.RELEASE;
    }

    //js接口获取当前的版本号
    @JavascriptInterface
    public int getVersionNumber() {
        PackageManager packageManager = mContxt.getPackageManager();
        // Starts at -1 so the page can tell a failed lookup from a real version code.
        int versionCode = -1;
        try {
            versionCode = packageManager.getPackageInfo(mContxt.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //js调用请求权限
    @JavascriptInterface
    public void grantPermission(final String obj) {
        ((Activity)mContxt).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds the Android permission array in the page's order, mapping each page
                    // name through permissionMap.
                    JSONArray jsonArr = new JSONArray(obj);
                    String[] perArr = new String[jsonArr.length()];
                    for (int i = 0; i < jsonArr.length(); i++) {
                        perArr[i] = PermissionManager.getInstance().permissionMap.get(jsonArr.getString(i));
                    }
                    // onGranted is empty, so the page gets no callback either way and has to call
                    // checkPermission afterwards to learn the outcome.
                    PermissionManager.getInstance().requestPermissions(((Activity) mContxt), perArr, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //初始化无下拉刷新功能
    @JavascriptInterface
    public void iniNoPull(){
        // Sends empty code 5; the pull-related codes used in this class are 2 through 5, with
        // iniPull using 4 and 3 and onRefreshComplete using 2.
        webView.messageHandler.sendEmptyMessage(5);
    }

    //初始化下拉刷新功能
    @JavascriptInterface
    public void iniPull(boolean derection){
        // true sends code 4 and false sends code 3; the log lines name these as both-direction and
        // pull-down-only modes.
        if(derection){//双向下拉刷新
            Logger.log("HYBJsObjCModel", "HYBJsObjCModel iniPull PULL_BOTH_ENABLE");
            webView.messageHandler.sendEmptyMessage(4);
        }
        else {//仅下拉刷新
            Logger.log("HYBJsObjCModel", "HYBJsObjCModel iniPull PULL_DOWN_ENABLE");
            webView.messageHandler.sendEmptyMessage(3);
        }
    }

    //选择时间段的弹框
    @JavascriptInterface
    public void inputTwoTimeDialog(String obj) {
        try {
            // All five keys are read with optInt, so missing ones default to 0, giving a 0:00
            // start and end.
            JSONObject jsonObj = new JSONObject(obj);
            int startHour = jsonObj.optInt("startHour");
            int startMin = jsonObj.optInt("startMin");
            int endHour = jsonObj.optInt("endHour");
            int endMin = jsonObj.optInt("endMin");
            // Clamped to at least 1 so a missing or zero value cannot stall the step loop below;
            // for example 15 yields minute labels 0, 15, 30, 45.
            int minInterval = Math.max(1, jsonObj.optInt("minInterval"));

            View dialogView = LayoutInflater.from(mContxt).inflate(AppResources.LayoutRes.dlg_two_time_select, null);
            final List<String> minutes = new ArrayList<>();
            for (int i = 0; i < 60; i += minInterval) {
                minutes.add(i + "");
            }

            final NumberPicker startHourPicker = (NumberPicker) dialogView.findViewById(AppResources.IdRes.npStartHour);
            startHourPicker.setMaxValue(23);
            startHourPicker.setMinValue(0);
            startHourPicker.setValue(startHour);
            final NumberPicker startMinPicker = (NumberPicker) dialogView.findViewById(AppResources.IdRes.npStartMin);
            // The minute picker indexes the label list, so its range is 0 to size-1 and the
            // visible text comes from setDisplayedValues.
            startMinPicker.setMaxValue(minutes.size() - 1);
            startMinPicker.setMinValue(0);
            startMinPicker.setDisplayedValues(minutes.toArray(new String[]{}));
            startMinPicker.setWrapSelectorWheel(true);
            // Maps a minute to its label index by integer division: startMin 40 with interval 15
            // gives index 2, shown as 30, so unaligned minutes round down.
            startMinPicker.setValue(startMin / minInterval);

            final NumberPicker endHourPicker = (NumberPicker) dialogView.findViewById(AppResources.IdRes.npEndHour);
            endHourPicker.setMaxValue(23);
            endHourPicker.setMinValue(0);
            endHourPicker.setValue(endHour);
            final NumberPicker endMinPicker = (NumberPicker) dialogView.findViewById(AppResources.IdRes.npEndMin);
            endMinPicker.setMaxValue(minutes.size() - 1);
            endMinPicker.setMinValue(0);
            endMinPicker.setDisplayedValues(minutes.toArray(new String[]{}));
            endMinPicker.setWrapSelectorWheel(true);
            endMinPicker.setValue(endMin / minInterval);

            // Cancel only closes the dialog and sends nothing to the page.
            new AlertDialog.Builder(mContxt).setTitle("输入时间间隔").setView(dialogView)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Minutes are read back by parsing the label at the chosen index,
                            // undoing the index mapping: index 2 with interval 15 gives 30.
                            int startHour = startHourPicker.getValue();
                            int startMin = Integer.parseInt(minutes.get(startMinPicker.getValue()));
                            int endHour = endHourPicker.getValue();
                            int endMin = Integer.parseInt(minutes.get(endMinPicker.getValue()));

                            Message message = new Message();
                            message.what = 6;
                            // For example the page receives nativeCore.inputTwoTimeCallback(9, 30,
                            // 18, 0).
                            message.obj = "javascript:nativeCore.inputTwoTimeCallback(" + startHour + ", " + startMin + ", " + endHour + ", " + endMin + ")";
                            webView.messageHandler.sendMessage(message);
                        }
                    })
                    .setNegativeButton("取消", null).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //外部SD卡是否可写操作
    @JavascriptInterface
    public boolean isCanWriteSdcard(){
        // Tests writability by writing a probe file at the external storage root, reading it back
        // and comparing; true only when the text read equals the text written.
        boolean isCan=false;

        try {
            // Name and content both embed the current millisecond time, so each probe uses a fresh
            // file.
            String FILENAME = "t" + new Date().getTime();
            String string = "FILE_CONTENT_" + new Date().getTime();
            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() +"/" + FILENAME);
            fos.write(string.getBytes());
            fos.close();

            File file = new File(Environment.getExternalStorageDirectory(), FILENAME);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String content = null;
            StringBuffer sb=new StringBuffer();
            // readLine drops line breaks; the content has none, so the joined text equals the
            // written string when the round trip works.
            while ((content = br.readLine()) != null) {
                sb.append(content);
            }
            br.close();
            if(sb.toString().equals(string)) {
                isCan=true;
                // The probe file is deleted only on a match.
                file.delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isCan;
    }

    //控制网页的loading状态
    @JavascriptInterface
    public void isShowWebLoading(boolean isShow){
        // The boolean is boxed into obj under code 9 for messageHandler.
        Message message = new Message();
        message.what = 9;
        message.obj = isShow;
        webView.messageHandler.sendMessage(message);
    }

    //控制网页其他自定义loading状态
    @JavascriptInterface
    public void isShowWebOtherLoading(final String obj){
        ((Activity)mContxt).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because it creates and shows a dialog; both isShow and msg
                // are required, even when hiding.
                try {
                    JSONObject jsonObj = new JSONObject(obj);
                    boolean isShow = jsonObj.getBoolean("isShow");
                    String msg = jsonObj.getString("msg");
                    if(isShow){
                        if(webOtherLoading==null){
                            webOtherLoading = new LoadingDialog(mContxt);
                        }
                        // show comes before setMessage, so the text is set on a visible dialog;
                        // repeated shows reuse the same instance and just update the text.
                        webOtherLoading.show();
                        webOtherLoading.setMessage(msg);
                    }
                    else {
                        // Hiding before any show does nothing because the dialog was never
                        // created.
                        if(webOtherLoading!=null)
                        webOtherLoading.dismiss();
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //下拉刷新完成后的动作
    @JavascriptInterface
    public void onRefreshComplete(){
        webView.messageHandler.sendEmptyMessage(2);
    }

    //打开一个警告窗口
    @JavascriptInterface
    public void openAlertDialog(String jsonObj) {
        try {
            // title, content and yesDes are all required; the single button closes the dialog with
            // no callback to the page.
            JSONObject js = new JSONObject(jsonObj);
            final String title = js.getString("title");
            final String content = js.getString("content");
            String yesDescrip = js.getString("yesDes");

            new AlertDialog.Builder(mContxt).setMessage(content)
                    .setTitle(title).setPositiveButton(yesDescrip, null).create().show();
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //打开日期选择的窗口
    @JavascriptInterface
    public void openCalendarDialog(String jsonStr) {
        try {
            JSONObject js = new JSONObject(jsonStr);
            // Timestamps arrive in seconds; selectStamp is multiplied by 1000 below, while
            // beforeDeadline and afterDeadline go to CalendarDialog unchanged.
            Long selectStamp = js.getLong("selectStamp");
            Long beforeDeadline = js.getLong("beforeDeadline");
            Long afterDeadline = js.getLong("afterDeadline");

            com.infteh.calendarview.CalendarDialog calv = new com.infteh.calendarview.CalendarDialog(mContxt,
                    beforeDeadline,
                    afterDeadline,
                    new com.infteh.calendarview.CalendarDialog.OnDateSelectListener() {
                        @Override
                        public boolean onDateSelected(Date date) {
                            Message message = new Message();
                            message.what = 6;
                            // Converts the chosen Date back to whole seconds by integer division,
                            // e.g. 12345678 ms becomes 12345; true is returned to CalendarDialog.
                            message.obj = "javascript:nativeCore.calendarDialogCallBack(" + date.getTime() / 1000 + ")";
                            webView.messageHandler.sendMessage(message);
                            return true;
                        }
                    });
            // Seconds to milliseconds, e.g. 12345 becomes 12345000.
            calv.showWithDate(new Date(selectStamp * 1000));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the upload settings on shared webView fields, then posts code 11 so the later capture
     * and upload read them; openPhotoLibraryToUpload and openSelectPhotosToUpload write the same
     * fields, so a later call overwrites any pending one.
     */
    @JavascriptInterface
    public void openCameraToUpload(String jsonObj) {
        try {
            JSONObject obj = new JSONObject(jsonObj);
            webView.edit = obj.getBoolean("edit"); // 是否需要裁剪
            webView.uploadUrl = obj.getString("url"); // 回传地址
            // params is optional; Android's JSONObject.getString turns numbers and booleans into
            // their text, so every value is sent as a string.
            JSONObject jobj = obj.optJSONObject("params"); // 回传参数
            webView.quality = obj.getInt("quality"); // 压缩后的图片质量
            webView.ignoreCompressLength = obj.getInt("ignoreCompressLength"); // 大小多少时忽略
            // Defaults to 0 when absent, unlike edit, url, quality and ignoreCompressLength, which
            // throw if missing.
            webView.cutScale = obj.optDouble("cutScale", 0); // 是否需要中间裁剪

            RequestParams params = new RequestParams();
            if (jobj != null) {
                Iterator<?> iterator = jobj.keys();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    params.put(key.toString(), jobj.getString(key.toString()));
                }
            }
            // Replaced wholesale on each call, so no params carry over from an earlier upload.
            webView.requestParams = params;
            Message message = new Message();
            message.what = 11;
            webView.messageHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //openDTabMain 打开DTabMainActivity页面
    @JavascriptInterface
    public void openDTabMain(final String obj) {
        // The whole JSON, not just selected keys, reaches DTabMainActivity as one PARAMS_KEY
        // string.
        Logger.log("openDTabMain", "obj=" + obj);
        try {
            final JSONObject data = new JSONObject(obj);
            ((Activity)mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContxt, DTabMainActivity.class);
                    intent.putExtra("PARAMS_KEY", data.toString());
                    // With isRoot true the activity starts in a fresh task that clears the
                    // existing one, so back cannot return to the current pages; the default false
                    // stacks it normally.
                    boolean isRoot = data.optBoolean("isRoot", false);
                    if (isRoot) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    mContxt.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //openDWin双页面webview打开一个窗口
    @JavascriptInterface
    public void openDWin(String value) {
        try {
            JSONObject jsonObj = new JSONObject(value);
            // path is required and is joined under HybPreferences.getWebRoot with a slash, e.g.
            // root /root and path a/b.html give /root/a/b.html.
            String url = jsonObj.getString("path");
            String title = jsonObj.optString("title", "");
            int inputMode = jsonObj.optInt("inputMode", 0);
            // The intent is built on this thread and handed to messageHandler under code 7;
            // optional values default to an empty string or 0.
            boolean isclose = jsonObj.optBoolean("isclose", false);//false

            String headUrl = jsonObj.optString("headPath", "");
            int headHeight = jsonObj.optInt("headHeight", 0);
            int bottomHeight = jsonObj.optInt("bottomHeight", 0);

            Intent intent = new Intent(mContxt, DWebNormalActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("inputMode", inputMode);
            StringBuilder builder = new StringBuilder();
            builder.append(HybPreferences.getWebRoot(mContxt)).append("/").append(url);
            intent.putExtra("url", builder.toString());
            intent.putExtra("headPath", headUrl);
            intent.putExtra("headHeight", headHeight);
            intent.putExtra("bottomHeight", bottomHeight);

            Message message = new Message();
            message.what = 7;
            message.obj = intent;
            webView.messageHandler.sendMessage(message);

            // The finish goes through runOnUiThread, separately from the open request already
            // posted to messageHandler.
            if (isclose) {
                ((Activity) mContxt).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) mContxt).finish();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //日期选择盒子
    @JavascriptInterface
    public void openDateSelectDialog(final String obj) {
        ((Activity) mContxt).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Hides the soft keyboard first when the window's input mode is not the hidden
                // state and some view has focus; HIDE_NOT_ALWAYS keeps it open if it was shown
                // with the forced flag.
                if (((Activity) mContxt).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN &&
                        ((Activity) mContxt).getCurrentFocus() != null) {
                    ((InputMethodManager) ((Activity) mContxt).getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContxt).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                try {
                    JSONObject jsObj = new JSONObject(obj);
                    // All nine date fields are required: s* is the first selectable day, e* the
                    // last and b* the day selected on open; months and days are 1-based.
                    int sYear = jsObj.getInt("sYear");
                    int sMonth = jsObj.getInt("sMonth");
                    int sDay = jsObj.getInt("sDay");
                    int eYear = jsObj.getInt("eYear");
                    int eMonth = jsObj.getInt("eMonth");
                    int eDay = jsObj.getInt("eDay");
                    int bYear = jsObj.getInt("bYear");
                    int bMonth = jsObj.getInt("bMonth");
                    int bDay = jsObj.getInt("bDay");
                    String title = jsObj.optString("title", "");

                    // Three linked lists feed the picker: years, months per year, and days per
                    // month per year, all as labelled strings.
                    final List<String> years = new ArrayList<>();//年
                    final List<List<String>> months = new ArrayList<>();//月
                    final List<List<List<String>>> days = new ArrayList<>();//日
                    for (int y = sYear; y <= eYear; y++) {
                        years.add(y + "年");

                        List<String> sonMonths = new ArrayList<>();
                        List<List<String>> sonDays = new ArrayList<>();
                        // The first year offers months sMonth to 12, the last year 1 to eMonth,
                        // years between 1 to 12, and when start and end share a year only sMonth
                        // to eMonth.
                        for (int m = (y == sYear ? sMonth : 1); m <= (y == eYear ? eMonth : 12); m++) {
                            sonMonths.add(m + "月");
                            List<String> sonsonDays = new ArrayList<>();

                            int dayCount;
                            // February uses the Gregorian leap rule: divisible by 4 but not by
                            // 100, or divisible by 400, so 1900 gets 28 days and 2000 gets 29.
                            if (m == 2) {
                                //判断是否为闰年
                                if ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) {
                                    dayCount = 29;
                                } else {
                                    dayCount = 28;
                                }
                            } else if (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10 || m == 12) {
                                dayCount = 31;
                            } else {
                                dayCount = 30;
                            }

                            // Only the final month is cut to eDay; an eDay beyond the month length
                            // leaves the full month.
                            if (y == eYear && m == eMonth && eDay < dayCount) {
                                dayCount = eDay;
                            }

                            // The first month starts at sDay; if sDay exceeds dayCount that
                            // month's day list is empty.
                            for (int d = (y == sYear && m == sMonth ? sDay : 1); d <= dayCount; d++) {
                                sonsonDays.add(d + "日");
                            }
                            sonDays.add(sonsonDays);
                        }
                        months.add(sonMonths);
                        days.add(sonDays);
                    }

                    // setSelectOptions turns b* into indices relative to each list's start: the
                    // month index is bMonth - sMonth only in the first year, else bMonth - 1; the
                    // day index subtracts sDay only in the first year and month, else bDay - 1.
                    // E.g. sMonth 3, sDay 10 with bYear equal to sYear, bMonth 3 and bDay 15 gives
                    // (0, 0, 5).
                    com.pickerdialog.OptionsPickerDialog pickerView = new com.pickerdialog.OptionsPickerDialog.Builder(mContxt,
                            new com.pickerdialog.OptionsPickerDialog.OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                    // The year, month and day suffixes are stripped from the
                                    // chosen labels to recover the plain numbers sent to the page.
                                    String year = years.get(options1).replace("年", "");
                                    String month = months.get(options1).get(options2).replace("月", "");
                                    String day = days.get(options1).get(options2).get(options3).replace("日", "");
                                    Message message = new Message();
                                    message.what = 6;
                                    message.obj = "javascript:nativeCore.openDateSelectDialogCallback(" + year + ", " + month + ", " + day + ")";
                                    webView.messageHandler.sendMessage(message);
                                }
                            })
                            .setSelectOptions(bYear - sYear,
                                    bYear == sYear ? bMonth - sMonth : bMonth - 1,
                                    bYear == sYear && bMonth == sMonth ? bDay - sDay : bDay - 1)
                            .setTitle(title)
                            .build();
                    // Linked mode makes the month and day columns follow the chosen year and
                    // month, matching the nested list shapes built above.
                    pickerView.setLinkedPicker(years, months, days);
                    pickerView.showPicker();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void openInputDialog(String obj) {
        // All seven keys are required. type 1 masks text as a password, 2 allows digits, 3 digits
        // with a decimal point; any other value keeps EditText's default input.
        try {
            JSONObject data = new JSONObject(obj);
            int type = data.getInt("type");
            String title = data.getString("title");
            String message = data.getString("message");
            String hint = data.getString("hint");
            String defaultValue = data.getString("defaultValue");
            String yesDescrip = data.getString("yesDes");
            String noDescrip = data.getString("noDes");

            final EditText input = new EditText(mContxt);

            if (type == 1) {
                //密码型
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if (type == 2) {
                //数字型
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (type == 3) {
                //带有小数点的数字型
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            input.setHint(hint);
            input.setText(defaultValue);
            // Selecting the default text on focus lets the first keystroke replace it.
            input.setSelectAllOnFocus(true);

            AlertDialog ad = new AlertDialog.Builder(mContxt).setTitle(title).setMessage(message).setView(input)
                    .setPositiveButton(yesDescrip, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Message message = new Message();
                            message.what = 6;
                            // 以转义后的JS字符串字面量传回输入内容
                            message.obj = "javascript:nativeCore.openInputDialogCallback(" + JSONObject.quote(input.getText().toString()) + ")";
                            webView.messageHandler.sendMessage(message);
                        }
                    }).setNegativeButton(noDescrip, null).create();
            ad.show();
            // Soft input mode is set after show, when the dialog's window exists, so the keyboard
            // opens together with the dialog.
            ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //打开原生的窗口，通过js来调用原生的窗口
    @JavascriptInterface
    public void openNativeWin(String str) {
        try {
            Logger.log("openNativeWin", "openNativeWin args=" + str);

            JSONObject obj = new JSONObject(str);
            // androidActivity must be a fully qualified class name; an unknown name throws
            // ClassNotFoundException and nothing opens.
            Class activityClass = Class.forName(obj.getString("androidActivity"));
            Intent intent = new Intent(mContxt, activityClass);
            // the page JSON's values go on as string extras
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The androidActivity entry is copied as well; non-string values arrive as their
                // text form.
                intent.putExtra(key, obj.getString(key));
            }

            Message message = new Message();
            message.what = 7;
            message.obj = intent;
            webView.messageHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openPhotoBrowser(String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            // defaultIndex is forwarded as given; imgUrlArr is required.
            int defaultIndex = json.getInt("defaultIndex");
            JSONArray jsonArr = json.getJSONArray("imgUrlArr");
            // An empty list returns early, which also keeps the trailing-separator trim below from
            // cutting an empty string.
            if (jsonArr.length() == 0) {
                return;
            }
            String imgUrlStr = "";
            // Joins the URLs with "|" and drops the final separator: ["a","b"] becomes "a|b".
            for (int i = 0; i < jsonArr.length(); i++) {
                imgUrlStr += jsonArr.getString(i) + "|";
            }
            imgUrlStr = imgUrlStr.substring(0, imgUrlStr.length() - 1);

            Intent intent = new Intent(mContxt, PhotoBrowserActivity.class);
            intent.putExtra("defaultIndex", defaultIndex);
            intent.putExtra("imgUrlStrArr", imgUrlStr);

            Message message = new Message();
            message.what = 7;
            message.obj = intent;
            webView.messageHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as openCameraToUpload, sharing the same webView fields; only the posted code
     * differs, 12 instead of 11.
     */
    @JavascriptInterface
    public void openPhotoLibraryToUpload(String jsonObj) {
        try {
            JSONObject obj = new JSONObject(jsonObj);
            webView.edit = obj.getBoolean("edit"); // 是否需要裁剪
            webView.uploadUrl = obj.getString("url"); // 回传地址
            JSONObject jobj = obj.optJSONObject("params"); // 回传参数
            webView.quality = obj.getInt("quality"); // 压缩后的图片质量
            webView.ignoreCompressLength = obj.getInt("ignoreCompressLength"); // 大小多少时忽略
            webView.cutScale = obj.optDouble("cutScale", 0); // 是否需要中间裁剪

            RequestParams params = new RequestParams();
            if (jobj != null) {
                Iterator<?> iterator = jobj.keys();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    params.put(key.toString(), jobj.getString(key.toString()));
                }
            }
            webView.requestParams = params;
            Message message = new Message();
            message.what = 12;
            webView.messageHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //js openSelectDialog打开选择盒子
    @JavascriptInterface
    public void openSelectDialog(final String argsJson) {
        // data goes to SelectDialog as a raw string; the callback receives the index SelectDialog
        // reports as a plain number.
        try {
            JSONObject json = new JSONObject(argsJson);

            int defaultSelect = json.getInt("defaultSelect");
            SelectDialog selectDialog = new SelectDialog(mContxt, json.getString("data"), new SelectDialog.SelectListener() {
                @Override
                public void onItemSelected(int position) {
                    Message message = new Message();
                    message.what = 6;
                    message.obj = "javascript:nativeCore.selectDialogCallBack(" + position + ")";
                    webView.messageHandler.sendMessage(message);
                }
            }, json.getString("title"), defaultSelect);
            selectDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openSelectPhotosToUpload(final String jsonObj) {
        try {
            JSONObject json = new JSONObject(jsonObj);
            // Unlike the camera and library variants, edit and cutScale are not written here, so
            // they keep whatever an earlier upload call set.
            final int maxPhotos = json.getInt("maxNum");

            webView.uploadUrl = json.getString("url"); // 回传地址
            JSONObject jobj = json.optJSONObject("params"); // 回传参数

            webView.quality = json.getInt("quality"); // 压缩后的图片质量
            webView.ignoreCompressLength = json.getInt("ignoreCompressLength"); // 大小多少时忽略

            RequestParams params = new RequestParams();
            if (jobj != null) {
                Iterator<?> iterator = jobj.keys();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    params.put(key.toString(), jobj.getString(key.toString()));
                }
            }
            webView.requestParams = params;

            ((Activity) mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The folder picker starts for a result, which returns to the hosting
                    // Activity's onActivityResult under request code 4664; the maximum count rides
                    // along as maxNum.
                    Intent intent = new Intent(mContxt, SelectPhotoFolderActivity.class);
                    intent.putExtra("maxNum", maxPhotos);
                    ((Activity) mContxt).startActivityForResult(intent, 4664);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //openTabMain 打开TabMainActivity页面
    @JavascriptInterface
    public void openTabMain(final String obj) {
        // Same flow as openDTabMain, but the target is TabMainActivity.
        Logger.log("openTabMain", "obj=" + obj);
        try {
            final JSONObject data = new JSONObject(obj);
            ((Activity)mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContxt, TabMainActivity.class);
                    intent.putExtra("PARAMS_KEY", data.toString());
                    boolean isRoot = data.optBoolean("isRoot", false);
                    if (isRoot) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    mContxt.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openTimeSelectionBox(String jsObj) {
        try {
            JSONObject data = new JSONObject(jsObj);
            // Only title is read from the argument; the day, hour and minute choices all come from
            // the current clock.
            final String title = data.optString("title", "");
            ((Activity) mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (((Activity) mContxt).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN &&
                            ((Activity) mContxt).getCurrentFocus() != null) {
                        ((InputMethodManager) ((Activity) mContxt).getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContxt).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    List<String> options1Items = new ArrayList<>();
                    final long now = System.currentTimeMillis();
                    SimpleDateFormat sdf = new SimpleDateFormat("M月d日E");
                    // 从100天前开始，共365天
                    long date = now - DateUtils.DAY_IN_MILLIS * 100;
                    int currentIndex = 0;
                    for (int i = 0; i < 365; i++) {
                        // date equals now exactly when i is 100, since it starts 100 days back and
                        // steps whole days; so the today label sits at index 100 and currentIndex
                        // becomes 100.
                        if (date == now) {
                            options1Items.add("今日");
                            currentIndex = i;
                        } else {
                            // Other entries show month, day and weekday, formatted in the default
                            // locale and time zone.
                            options1Items.add(sdf.format(new Date(date)));
                        }
                        date += DateUtils.DAY_IN_MILLIS;
                    }
                    List<String> options2Items = new ArrayList<>();
                    for (int i = 0; i < 24; i++) {
                        options2Items.add(i + "时");
                    }
                    List<String> options3Items = new ArrayList<>();
                    for (int i = 0; i < 60; i++) {
                        options3Items.add(i + "分");
                    }
                    // 按东八区计算当前的时和分
                    int currentHour = (int) ((now + 28800000L) % DateUtils.DAY_IN_MILLIS / 1000 / 60 / 60);
                    // 28800000 ms is 8 hours; e.g. a UTC time of 23:30 shifted by 8 hours wraps
                    // past midnight to 07:30, giving hour 7 and minute 30.
                    int currentMin = (int) ((now + 28800000L) % DateUtils.DAY_IN_MILLIS / 1000 / 60 % 60);

                    com.pickerdialog.OptionsPickerDialog pickerView = new com.pickerdialog.OptionsPickerDialog.Builder(mContxt,
                            new com.pickerdialog.OptionsPickerDialog.OnOptionsSelectListener() {

                                @Override
                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                    // Rebuilds the chosen day from the same now, subtracts base's
                                    // offset within its UTC+8 day to land on that midnight,
                                    // converts to seconds and adds the hour and minute. E.g. index
                                    // 100, hour 9, minute 5 gives today's UTC+8 midnight in
                                    // seconds plus 32700.
                                    long base = now - DateUtils.DAY_IN_MILLIS * 100 + options1 * DateUtils.DAY_IN_MILLIS;
                                    long value = (base - (base + 28800000L) % DateUtils.DAY_IN_MILLIS) / 1000L
                                            + options2 * 60 * 60 + options3 * 60;
                                    Message message = new Message();
                                    message.what = 6;
                                    message.obj = "javascript:nativeCore.timeSelectionBoxCallBack(" + value + ")";
                                    webView.messageHandler.sendMessage(message);
                                }
                            })
                            .setSelectOptions(currentIndex, currentHour, currentMin)
                            .setTitle(title)
                            .build();
                    pickerView.setNonLinkedPicker(options1Items, options2Items, options3Items);
                    pickerView.showPicker();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //openTwoWebWin双页面webview打开一个窗口
    @JavascriptInterface
    public void openTwoWebWin(String jsonStr){
        // All three keys are required; headPath and contentPath pass through unchanged, unlike
        // openWin and openDWin which prefix the web root.
        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            String headPath = jsObj.getString("headPath");
            int headHeight = jsObj.getInt("headHeight");
            String contentPath = jsObj.getString("contentPath");

            Intent intent = new Intent(mContxt, TwoWebActivity.class);
            intent.putExtra("headPath", headPath);
            intent.putExtra("headHeight", headHeight);
            intent.putExtra("contentPath", contentPath);

            Message message = new Message();
            message.what = 7;
            message.obj = intent;
            webView.messageHandler.sendMessage(message);
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //openWin 打开一个窗口
    @JavascriptInterface
    public void openWin(String value) {
        try {
            // A missing title gives an empty string from optString, which takes the else branch
            // and stores an empty title extra.
            JSONObject obj = new JSONObject(value);
            String url = obj.getString("path"); // 页面路径
            String title = obj.optString("title");
            String headPath = obj.optString("headPath", ""); //header地址
            boolean isclose = obj.optBoolean("isclose", false); // 是否清除当前wiev
            int androidHeight = obj.optInt("androidHeight", 0); //  androidHeight高度
            int inputMode = obj.optInt("inputMode", 0);
            Intent intent;
            if (title != null && !title.equals("")) {
                intent = new Intent(mContxt, WebNormalActivity.class);
                intent.putExtra("title", title);
            } else {
                intent = new Intent(mContxt, WebNormalActivity.class);
                intent.putExtra("title", "");
            }
            intent.putExtra("inputMode", inputMode);
            StringBuilder builder = new StringBuilder();
            // Same web-root joining as openDWin; headPath and androidHeight pass through
            // unresolved.
            builder.append(HybPreferences.getWebRoot(mContxt)).append("/").append(url);
            intent.putExtra("url", builder.toString());
            intent.putExtra("headPath", headPath);
            intent.putExtra("androidHeight", androidHeight);
            Message message = new Message();
            message.what = 7;
            message.obj = intent;
            webView.messageHandler.sendMessage(message);

            if (isclose) {
                ((Activity) mContxt).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) mContxt).finish();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //打开一个新的webview在根页面
    @JavascriptInterface
    public void openWinInRoot(String value) {
        // Starts WebNormalActivity directly on the UI thread in a new task that clears the current
        // one, with request code 0x1234, rather than going through messageHandler as openWin does.
        try {
            JSONObject obj = new JSONObject(value);
            final String url = obj.getString("path"); // 页面路径
            String title = obj.optString("title");
            final int inputMode = obj.optInt("inputMode", 0);
            final Intent intent;
            if (title != null && !title.equals("")) {
                intent = new Intent(mContxt, WebNormalActivity.class);
                intent.putExtra("title", title);
            } else {
                intent = new Intent(mContxt, WebNormalActivity.class);
                intent.putExtra("title", "");
            }
            ((Activity)mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // url and inputMode are final so the runnable can capture them; the remaining
                    // extras and flags are set inside it.
                    intent.putExtra("inputMode", inputMode);
                    StringBuilder builder = new StringBuilder();
                    builder.append(HybPreferences.getWebRoot(mContxt)).append("/").append(url);
                    intent.putExtra("url", builder.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ((Activity)mContxt).startActivityForResult(intent, 0x1234);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void openYesNoDialog(String jsonObj) {
        try {
            // title is shown as the dialog message, not its title. Only the yes button calls back,
            // with no arguments; the no button just dismisses, so the page hears nothing on cancel
            // or back.
            JSONObject json = new JSONObject(jsonObj);
            final String title = json.getString("title");
            final String yesDescrip = json.getString("yesDes");
            final String noDescrip = json.getString("noDes");
            new AlertDialog.Builder(mContxt).setMessage(title).setPositiveButton(yesDescrip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Message message = new Message();
                    message.what = 6;
                    message.obj = "javascript:nativeCore.yesNoDialogCallBack()";
                    webView.messageHandler.sendMessage(message);
                }
            }).setNegativeButton(noDescrip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void recordOrSelVideoToUpload(final String json) {
        ((Activity) mContxt).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // CAMERA is requested first; the JSON is parsed and capture started only inside
                // onGranted, so a bad argument surfaces only after permission is granted.
                String[] perArr=new String[]{Manifest.permission.CAMERA};
                PermissionManager.getInstance().requestPermissions(((Activity) mContxt), perArr, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        try {
                            JSONObject params = new JSONObject(json);
                            // type defaults to "photos"; url and duration are required, while
                            // params is optional and reaches VideoUploader as a JSONObject or
                            // null.
                            final String type = params.optString("type", "photos");
                            final String url = params.getString("url");
                            final JSONObject mParams = params.optJSONObject("params");
                            int maxSec = params.getInt("duration");
                            // Four listeners map upload events to nativeCore calls: start,
                            // progress with current and total, success with the response and fail
                            // with the error; text values go through JSONObject.quote so they
                            // arrive as JavaScript string literals.
                            VideoUploader.getInstance().startCapture(mContxt, type, url, mParams, maxSec, new VideoUploader.StartListener() {
                                @Override
                                public void onStart() {
                                    Message message = new Message();
                                    message.what = 6;
                                    message.obj = "javascript:nativeCore.uploadVideoStart()";
                                    webView.messageHandler.sendMessage(message);
                                }
                            }, new VideoUploader.ProgressListener() {
                                @Override
                                public void onProgress(long current, long total) {
                                    Message message = new Message();
                                    message.what = 6;
                                    message.obj = "javascript:nativeCore.uploadVideoProgress(" + current + ", " + total + ")";
                                    webView.messageHandler.sendMessage(message);
                                }
                            }, new VideoUploader.SuccessListener() {
                                @Override
                                public void onSuccess(String json) {
                                    Logger.log("recordOrSelVideoToUpload", "recordOrSelVideoToUpload=" + json);
                                    Message message = new Message();
                                    message.what = 6;
                                    message.obj = "javascript:nativeCore.uploadVideoSuccess(" + JSONObject.quote(json) + ")";
                                    webView.messageHandler.sendMessage(message);
                                }
                            }, new VideoUploader.ErrorListener() {
                                @Override
                                public void onError(String error) {
                                    Message message = new Message();
                                    message.what = 6;
                                    message.obj = "javascript:nativeCore.uploadVideoFail(" + JSONObject.quote(error) + ")";
                                    webView.messageHandler.sendMessage(message);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void request(String jsonObj) {
        try {
            // Performs an HTTP call through HttpRequestHelper and reports to the function names
            // given in callbackSuccess and callbackFail, which are placed into the javascript:
            // string as they are.
            Logger.log("request","request="+jsonObj);

            JSONObject obj = new JSONObject(jsonObj);
            final String requestMethod = obj.getString("type"); // 提交类型
            final String url = obj.getString("url"); // Http地址
            final String callbackStr = obj.getString("callbackSuccess"); // 回调
            final String callbackFail = obj.getString("callbackFail");
            final JSONObject jobj = obj.optJSONObject("params"); // 提交参数
            RequestParams params = new RequestParams();
            if (jobj != null) {
                // 循环添加参数
                Iterator<?> iterator = jobj.keys();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    // Each param value is read with getString, so numbers and booleans are sent as
                    // text.
                    params.put(key.toString(), jobj.getString(key.toString()));
                }
            }
            // Headers are optional; every value is read with getString as well.
            Map<String, String> header = new HashMap<>();
            JSONObject headersObj = obj.optJSONObject("headers");
            if (headersObj != null) {
                Iterator<String> jsonIter = headersObj.keys();
                String key;
                while (jsonIter.hasNext()) {
                    key = jsonIter.next();
                    header.put(key, headersObj.getString(key));
                }
            }

            HttpRequestHelper.request(mContxt, requestMethod, url, params, header, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String responseString) {
                    super.onSuccess(statusCode, responseString);
                    Logger.log("onSuccess", "onSuccess=" + responseString);

                    Message message = new Message();
                    message.what = 6;
                    try {
                        // A body starting with "[" is parsed as an array, anything else as an
                        // object; valid JSON is re-serialized and inlined as a literal, e.g.
                        // {"a":1} becomes cb({"a":1}).
                        if (responseString.indexOf("[") == 0) {
                            message.obj = "javascript:" + callbackStr + "(" + new JSONArray(responseString).toString() + ")";
                        } else {
                            message.obj = "javascript:" + callbackStr + "(" + new JSONObject(responseString).toString() + ")";
                        }
                    } catch (JSONException e) {
                        // Non-JSON bodies, including one with whitespace before "[", fall back to
                        // a quoted string: ok becomes cb("ok").
                        message.obj = "javascript:" + callbackStr + "(" + JSONObject.quote(responseString) + ")";
                    }
                    Logger.log("onSuccess", "message.obj=" + message.obj);
                    webView.messageHandler.sendMessage(message);

                    // Mirrors the request and raw response to the watcher broadcast after the page
                    // callback is queued; params go as the original JSON text or an empty string.
                    sendHttpBroadcast(requestMethod,url,jobj != null ? jobj.toString() : "",true,responseString);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Logger.log("onFailure", "onFailure=" + content);
                    Message message = new Message();
                    message.what = 6;
                    // Failure always passes the fixed text 无响应 to the fail callback; the actual
                    // content reaches only the log and the broadcast.
                    message.obj = "javascript:" + callbackFail + "('无响应')";
                    webView.messageHandler.sendMessage(message);

                    sendHttpBroadcast(requestMethod,url,jobj != null ? jobj.toString() : "",false,content);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //更改底部高度
    @JavascriptInterface
    public void resetBottomWebHeight(final int height){
        // Without a listener the height is dropped; with one, it is turned into a string and
        // delivered on the UI thread.
        if(onJsCmdByKeyValue!=null){
            ((Activity)mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onJsCmdByKeyValue.onEvent("HYBJsObjCModel_resetBottomWebHeight", "" + height);
                }
            });
        }
    }

    //更改头部高度
    @JavascriptInterface
    public void resetHeadWebHeight(final int height){
        if(onJsCmdByKeyValue!=null){
            ((Activity)mContxt).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onJsCmdByKeyValue.onEvent("HYBJsObjCModel_resetHeadWebHeight","" + height);
                }
            });
        }
    }

    @JavascriptInterface
    public void saveDictionary(String jsonStr){
        // Writes to the same preferences file that getDictionaryValue reads; both keys are
        // required, and commit writes before returning.
        try {
            Logger.log("saveDictionary", jsonStr);

            JSONObject jsonObj=new JSONObject(jsonStr);
            String key=jsonObj.getString("key");
            String value=jsonObj.getString("value");

            SharedPreferences sp = mContxt.getSharedPreferences(mContxt.getResources().getString(AppResources.StringRes.SolveLio), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key,value);
            editor.commit();
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //通知其他进程发生了什么变化
    @JavascriptInterface
    public void sendNotifyMessage(String json){
        // Sends a broadcast carrying key, value and this app's package name, which receivers can
        // compare to skip messages from other apps.
        try {
            JSONObject args=new JSONObject(json);

            String key=args.getString("key");
            String value=args.getString("value");

            Intent intent=new Intent();
            intent.setAction("com.solvelio.HybridCore.HybWebView.BROAD_CAST_ACTION");
            intent.putExtra("packageName", PackageUtils.getAppPackageName(mContxt));
            intent.putExtra("key", key);
            intent.putExtra("value", value);
            mContxt.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //改变安卓返回键状态
    @JavascriptInterface
    public void setAndroidBackPressInterrupt(String isInterrupt) {
        // Only the exact string "true" sets obj to true; "TRUE", "1" or anything else sends false,
        // and a null argument throws NullPointerException.
        Message message=new Message();
        message.what=16;
        if(isInterrupt.equals("true")) {
            message.obj = true;
        } else {
            message.obj = false;
        }
        webView.messageHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void setBarLeftButton(String jsonVal) {//左边按钮设置图片
        // The raw JSON goes under code 13 for the left button; the right button uses 10 and the
        // title 14.
        Message message=new Message();
        message.what=13;
        message.obj=jsonVal;
        webView.messageHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void setBarRightButton(String jsonVal) {//右边按钮设置图片
        Message message=new Message();
        message.what=10;
        message.obj=jsonVal;
        webView.messageHandler.sendMessage(message);
    }

    //设置右上角的按钮
    @JavascriptInterface
    public void setBarSecRightButton(final String text) {
        ((Activity)mContxt).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is fetched when the runnable runs on the UI thread; with none
                // registered the text is dropped.
                LifecycleCallback barRightButtonSettingListener = getHybWebView().getBarRightButtonSettingListener();
                if(barRightButtonSettingListener!=null){
                    barRightButtonSettingListener.onFinished(text);
                }
            }
        });
    }

    /**
     * Attaches the view whose messageHandler receives this bridge's messages; call it before any
     * bridge method that posts.
     */
    public void setHybWebView(HybWebView webView) {
        this.webView = webView;
    }

    //更改主页底部的主按钮的状态
    @JavascriptInterface
    public void setMainTabUnread(String jsonStr){
        try {
            // Broadcasts a tab index and value with the BottomTab action and this app's package
            // name; both keys are required and value travels as text.
            JSONObject jsonObj=new JSONObject(jsonStr);
            int index=jsonObj.getInt("index");
            String value=jsonObj.getString("value");

            Intent intent=new Intent();
            intent.setAction("com.solvelio.CusWidget.BottomTab");
            intent.putExtra("packageName", PackageUtils.getAppPackageName(mContxt));
            intent.putExtra("index", index);
            intent.putExtra("value", value);
            mContxt.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setTitleText(String jsonVal) {//设置标题
        Message message=new Message();
        message.what=14;
        message.obj=jsonVal;
        webView.messageHandler.sendMessage(message);
    }

    //自定义toast函数
    @JavascriptInterface
    public void showToast(String jsonStr) {
        // A duration of 1 or more picks LENGTH_LONG, 0 or less LENGTH_SHORT; both msg and duration
        // are required.
        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            String msg = jsObj.getString("msg");
            int duration = jsObj.getInt("duration");
            if (duration >= 1) {
                Toast.makeText(mContxt, msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContxt, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
