/*
 * Decides at startup whether hybrid pages load from an unpacked local bundle or from a remote
 * root, then loads and applies a style config. init stores the derived paths and URLs and starts
 * LoadTask, whose background step compares the remote version JSON with the local version file. If
 * they match, it uses the local bundle, unzipping it first when needed; otherwise it starts
 * HybService and uses the fallback page. On the UI thread the choice and web root are saved to
 * preferences, loadConfig reads the config from disk or over HTTP, and saveStyleConfig stores it
 * and hands it to applyStyleConfig. The singleton's fields are shared state: localWebRoot is
 * written in the background and read later on the UI thread.
 */
package com.solvelio.HybridCore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.util.AppUtil;
import com.util.PackageUtils;
import com.solvelio.R;
import com.solvelio.CusWidget.ActionbarBack;
import com.solvelio.callback.Listener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对比本地与在线版本 判断使用本地页面还是在线页面
 */
public class HybridLoader {

    /**
     * 是否使用本地的
     */
    private boolean localWebRoot = false;
    /**
     * Name of the style config JSON file, appended to the chosen web root both on disk and over
     * HTTP.
     */
    private String configFileName;
    /**
     * Page used when the remote version is unknown or a download is started; built in init.
     */
    private String fallbackPath;
    private String hybridDir;

    /**
     * Stored from init but not read by any method shown here.
     */
    private Listener hybridConfig;

    /**
     * Extraction directory. It always ends in "/" because unzip concatenates entry names onto it
     * directly.
     */
    private String upZipDir;
    private String sdZipFullName;
    private String versionUrl;
    private String downloadUrl;
    /**
     * Local copy of the version JSON, read by readLocalVersion to compare against the remote one.
     */
    private String versionFilePath;

    /**
     * Set in init by checking whether one fixed package is installed on the device.
     */
    public boolean bubbleWatcherInstalled = false;
    /**
     * Receives the init HTML in applyStyleConfig, so init must have run before any config is
     * applied.
     */
    private InitHtmlListener initHtmlListener = null;
    /**
     * Web root used when the bundle is local; its first five characters are dropped wherever it is
     * turned into a file path.
     */
    private String localWebRootPath ;

    /**
     * Holder idiom: the JVM creates INSTANCE when this nested class is first initialized, which
     * happens on the first getInstance call.
     */
    private static class SingletonHolder {
        private static HybridLoader INSTANCE = new HybridLoader();
    }

    private HybridLoader() {

    }

    public static HybridLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /*
    初始化
    @param _hybridFileDir 在线资源的根路径
    @param fallbackLocal 离线或者失败时候 主页面
    @param hybridFileDir _hybrid目录
    @param localWebRootPath localWebRootPath
    @param json_version_file Json版本文件 在本地或者服务器资源的文件名
    @param resource_zip_file Zip资源包 在本地或者服务器资源的文件名
    @param json_configfilename 样式配置文件名
     */
    public void init(Context context, String _hybridFileDir, String fallbackLocal, String hybridFileDir,
                     String localWebRootPath, String json_version_file, String resource_zip_file, String json_configfilename,
                     Class<? extends HybridJsBridge> clazzModel, String packageTag, int icon,final Listener hybridConfig,InitHtmlListener listener) {

        // Joined without a separator, unlike the URLs below, so fallbackLocal must carry its own
        // leading "/" (e.g. "root" + "/offline.html").
        fallbackPath = _hybridFileDir + fallbackLocal;
        this.hybridDir = hybridFileDir;
        this.localWebRootPath = localWebRootPath;
        this.configFileName = json_configfilename;
        this.hybridConfig = hybridConfig;
        this.initHtmlListener = listener;
        // 在线配置检查版本 返回json数据
        this.versionUrl = _hybridFileDir + "/" + json_version_file;
        //在线的 zip 网络路径
        this.downloadUrl = _hybridFileDir + "/" + resource_zip_file;

        //sd/_hybrid/hybrid.zip 本地的
        this.sdZipFullName = hybridFileDir + "/" + resource_zip_file;

        //sd/_hybrid/version.json 本地的
        this.versionFilePath = hybridFileDir + "/" + json_version_file;

        // sd/_hybrid/upZip 解压zip
        this.upZipDir = hybridFileDir + "/upZip/";

        //保存js接口类
        JsObjCModelStore.saveJsObjCModel(context, clazzModel);

        //保存包标识
        PackageUtils.savePackageTag(context, packageTag);

        // 保存图标
        HybPreferences.setAppIconId(context, icon);

        //检测气泡手表是否安装
        bubbleWatcherInstalled = AppUtil.isAppInstalled(context, "com.quadatix.bubblewatcher");

        // The same Context is later cast to Activity for the error dialogs, so callers should pass
        // an Activity.
        new LoadTask().execute(context);
    }


    /**
     * Splits the name on "/" and treats every segment but the last as a folder under the base,
     * creating them; e.g. "a/b/c.html" creates base/a/b and returns base/a/b/c.html. split drops
     * trailing empty strings, so "a/b/" yields a file named b.
     */
    public static File buildZipEntryFile(String baseFolderPath, String  zipEntryName){
        String[]  fileNameArray = zipEntryName.split("/");
        File  temp = new File(baseFolderPath);
        if(fileNameArray.length>0){
            for (int i = 0; i < fileNameArray.length - 1; i++) {
                String  temp_foldername= fileNameArray[i];

                try {
                    // Re-reads the segment's characters as ISO-8859-1 bytes and decodes them as
                    // GB2312, for entry names stored in that encoding; on failure the segment is
                    // used unchanged.
                    temp_foldername = new String(temp_foldername.getBytes("8859_1"),"GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                temp = new File(temp, temp_foldername);
            }
            // Only the parent folders are created here; the returned file itself is left for the
            // caller to write.
            if(!temp.exists()){
                temp.mkdirs();
            }

            String  temp_filename = fileNameArray[fileNameArray.length-1];

            try {
                temp_filename = new String(temp_filename.getBytes("8859_1"),"GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            temp = new File(temp, temp_filename);
        }
        return temp;
    }

    /**
     * 读取本地版本和远程版本对比 获取路径
     */
    private class LoadTask extends AsyncTask<Context, Object, LoadResult> {
        /**
         * Captured in the background step and used later by showResult on the UI thread.
         */
        private Context context;

        @Override
        protected LoadResult doInBackground(Context... params) {
            return prepareWebRoot(params);
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            showResult(result);
        }

        /**
         * Runs the whole decision off the main thread because both version reads do blocking I/O
         * and one is a network call.
         */
        protected LoadResult prepareWebRoot(Context... params) {
            context = params[0];

            //检测 _hybrid目录 并创建
            File hybridDirFile = new File(hybridDir);
            if (hybridDirFile.exists()) {
                Log.e("", "HybridActivity _hybrid存在，不需要创建");
            } else {
                hybridDirFile.mkdirs();
                Log.e("", "HybridActivity _hybrid不存在，创建");
            }

            //_hybrid目录下 有个解压目录 存放解压zip包的
            File upZipFile = new File(upZipDir);
            if (upZipFile.exists()) {
                Log.e("", "HybridActivity upZip存在，不需要创建");
            } else {
                upZipFile.mkdirs();
                Log.e("", "HybridActivity upZip不存在，创建");
            }

            LoadResult loadResult;

            //获取在线zip版本
            String onLineVersion = fetchRemoteVersion();
            //获取本地zip版本
            String sdVersion = readLocalVersion();

            Log.e("", "" + onLineVersion);
            Log.e("", "" + sdVersion);

            // null means the request failed, returned a non-200 status, or lacked a key. In this
            // case and the empty-string case no download is started, only the fallback page is
            // used.
            if (onLineVersion == null)
            {
                localWebRoot = false;
                loadResult = new LoadResult(fallbackPath);//本地离线页面
            }
             else if (onLineVersion.equals("")) {
                localWebRoot = false;
                loadResult = new LoadResult(fallbackPath);
            } else {

                // 在线版本跟本地版本一样
                if (onLineVersion.equals(sdVersion)) {
                    File sdZipFile = new File(sdZipFullName);//本地zip

                    // Drops the first five characters of localWebRootPath to get a directory on
                    // disk, then appends the config name.
                    File webRootConfigFile = new File(localWebRootPath.substring(5) + configFileName);//解压目录中的配置文件

                    // A non-empty config file means the bundle is already unpacked, so the
                    // leftover zip is no longer needed and is deleted.
                    if (webRootConfigFile != null && webRootConfigFile.exists() && webRootConfigFile.length() > 0) {
                        if (sdZipFile.exists()) {
                            // 删除zip包
                            sdZipFile.delete();
                        }
                        localWebRoot = true;
                        return new LoadResult(localWebRootPath);
                    } else if (sdZipFile.exists() && (webRootConfigFile == null || !webRootConfigFile.exists() || webRootConfigFile.length() == 0)) {

                        //版本一致 但解压目录里面没有东西 需要手动解压到 解压目录
                        // 1.删除upzip 解压目录 新建一个。2. 解压sd卡zip到解压目录
                        try {
                            //删除解压目录文件
                            deleteRecursive(new File(upZipDir));
                            //创建upZipFile解压目录
                            File upZipFileFolder = new File(upZipDir);
                            upZipFileFolder.mkdirs();
                            // 开始解压zip包
                            unzip(sdZipFile, upZipDir);
                        } catch (ZipException e) {
                            e.printStackTrace();
                            localWebRoot = false;
                            return new LoadResult(fallbackPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            localWebRoot = false;
                            return new LoadResult(fallbackPath);
                        }
                        localWebRoot = true;
                        return new LoadResult(localWebRootPath);
                    }
                }

                // 否则 去在线下载最新离线页面zip
                Intent intent = new Intent(context, HybService.class);
                //在线的 zip 网络路径
                intent.putExtra("downloadUrl", downloadUrl);
                //sd/_hybrid/hybrid.zip 本地的
                intent.putExtra("sdZipFullName", sdZipFullName);
                // sd/_hybrid/upZip
                intent.putExtra("sdUpZipPath", upZipDir);
                // 在线配置检查版本 返回json数据
                intent.putExtra("versionUrl", versionUrl);
                //sd/_hybrid/version.json 本地的
                intent.putExtra("sdVersionFilePath", versionFilePath);
                context.startService(intent);

                localWebRoot = false;
                loadResult = new LoadResult(fallbackPath);
            }

            return loadResult;
        }

        /**
         * Saves the choice under "isLocalWebRoot" in the preference file named by a string
         * resource. setWebRoot must run before loadConfig because loadConfig reads the web root
         * back.
         */
        protected void showResult(LoadResult result) {
            super.onPostExecute(result);
            if (result.success) {
                //保存是否使用本地页面
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        context.getResources().getString(R.string.hyb_preferences),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isLocalWebRoot", localWebRoot);
                // commit writes synchronously, so the values are stored before the config load
                // begins.
                editor.commit();
                HybPreferences.setWebRoot(context, result.path);
                //读取配置文件，并应用样式
                loadConfig(context);

            } else {
                // Shows the result message and closes the Activity when the user confirms.
                new AlertDialog.Builder(context)
                        .setTitle("")
                        .setCancelable(false)
                        .setMessage(result.message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) context).finish();
                            }
                        }).create().show();
            }
        }
    }

    //解压文件
    public int unzip(File zipFile, String targetDir) throws IOException {
        // Extracts every entry into targetDir and returns 0 when it finishes; any I/O or path
        // failure propagates as IOException, stopping at that entry.
        int BUFFER = 1024;

        BufferedOutputStream dest = null; // 缓冲输出流
        ZipFile zip = new ZipFile(zipFile);
        // 得到zip文件条目枚举对象
        Enumeration e = zip.entries();
        // 定义输入输出流对象
        BufferedInputStream is = null;
        // 循环读取条目
        while (e.hasMoreElements()) {

            // 得到当前条目
            ZipEntry entry = (ZipEntry) e.nextElement();
            // Checks the raw entry name before anything is written; a name such as "../x" resolves
            // outside targetDir and throws, ending the whole extraction.
            ensureInsideTargetDir(targetDir, new File(targetDir, entry.getName()));
            if (entry.isDirectory()) {
                Log.e("upZipFile", "upZipFile ze.getName() = " + entry.getName());
                // Built by string concatenation, which is why targetDir has to end with a
                // separator.
                String    string = targetDir + entry.getName();

                // The decoded name can differ from the raw one, so the directory is checked again
                // at 331.
                string = new String(string.getBytes("8859_1"),"GB2312");
                Log.e("upZipFile", "upZipFile str = " + string);

              File dirFile = new File(string);
              ensureInsideTargetDir(targetDir, dirFile);
              // mkdir creates only the last level, so parent folders must already exist; file
              // entries create their own parents through buildZipEntryFile.
              dirFile.mkdir();
                continue;
            }

            Log.e("upZipFile", "upZipFile ze.getName() = " + entry.getName());

            int count;
            // 定义数据缓冲区
            byte data[] = new byte[BUFFER];
            // 写入文件
            File entryFile = buildZipEntryFile(targetDir, entry.getName());
            // A third check on the final decoded path, which is the one actually written.
            ensureInsideTargetDir(targetDir, entryFile);
            dest = new BufferedOutputStream(new FileOutputStream(entryFile));
            // zip条目输入流
            is = new BufferedInputStream(zip.getInputStream(entry));
            // 以每次1024byte的量写入硬盘
            while ((count = is.read(data, 0, BUFFER)) != -1) {
                dest.write(data, 0, count);
            }
            // 关闭文件流
            is.close();
            dest.close();

        }
        zip.close();
        return 0;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The directory itself is accepted, and
     * adding the separator to the prefix keeps "/x/upZipOther" from matching "/x/upZip".
     */
    private static void ensureInsideTargetDir(String targetDir, File file) throws IOException {
        String basePath = new File(targetDir).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new ZipException("Zip entry outside target dir: " + filePath);
        }
    }


    /**
     * 删除文件夹以及目录下的文件
     */
    public void deleteRecursive(File fileOrDirectory) {
        // Children are removed before their directory because File.delete does not remove a
        // non-empty directory. A path that does not exist matches neither branch and is left
        // alone.
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File child[] = fileOrDirectory.listFiles();
            if (child != null && child.length != 0) {
                for (int i = 0; i < child.length; i++) {
                    deleteRecursive(child[i]);
                }
                fileOrDirectory.delete();
            } else {
                fileOrDirectory.delete();
            }
        }
    }

    //读取本地路径设置的配置文件
    private void loadConfig(final Context context) {
        // localWebRoot holds the choice made by the most recent prepareWebRoot.
        if (localWebRoot) {
            try {
                // Same path rule as in prepareWebRoot: the stored web root minus its first five
                // characters, plus the config name.
                String file_json_config =HybPreferences.getWebRoot(context).substring(5)
                        + configFileName;
                FileInputStream fin = new FileInputStream(file_json_config);
                // Sizes the buffer from available() and fills it with a single read.
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                String res = EncodingUtils.getString(buffer, "UTF-8");
                fin.close();

                Log.e("读取/data/data配置文件", "读取/data/data配置文件="+res);

                //保存样式配置到本地，并应用样式
                saveStyleConfig(context, res);
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only when reading the file threw; the dialog closes the Activity.
            new AlertDialog.Builder(context)
                    .setTitle("")
                    .setCancelable(false)
                    .setMessage("")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    }).create().show();
        } else {
            // Remote case: a GET on web root plus config name, handled asynchronously by the
            // callbacks below.
            HttpRequestHelper.request(context,
                    "get",
                    HybPreferences.getWebRoot(context)
                            + configFileName,
                    new RequestParams(),
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);

                            Log.e("读取配置文件", "读取配置文件=" + content);
                            //保存样式配置到本地，并应用样式
                            saveStyleConfig(context, content);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            Log.e("读取配置文件", "读取配置文件 失败=" + content);

                            // If a style was saved by an earlier run (non-empty init HTML), that
                            // cached style is applied; otherwise the Activity is closed.
                            SharedPreferences preferences = context.getSharedPreferences("huati_style_configs", Context.MODE_PRIVATE);
                            String initHtmlString = preferences.getString("data_init_html", "");
                            if (!initHtmlString.equals(""))
                            {
                                applyStyleConfig(context);
                            }else {

                                new AlertDialog.Builder(context)
                                        .setTitle("")
                                        .setCancelable(false)
                                        .setMessage("")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((Activity) context).finish();
                                            }
                                        }).create().show();
                            }

                        }
                    });
        }
    }


    /**
     * Every key is required. A missing or non-numeric value throws JSONException before commit, so
     * nothing is stored and applyStyleConfig is not called.
     */
    private void saveStyleConfig(Context context, String res) {
        try {
            JSONObject json = new JSONObject(res);
            SharedPreferences configSp = context.getSharedPreferences("huati_style_configs", Context.MODE_PRIVATE);
            SharedPreferences.Editor configEditor = configSp.edit();
            configEditor.putInt("navigation_bar_background_color", json.getInt("navigation_bar_background_color"));
            configEditor.putInt("title_font_size_android", json.getInt("title_font_size_android"));
            configEditor.putInt("right_btn_font_size_android", json.getInt("right_btn_font_size_android"));
            configEditor.putInt("title_font_color", json.getInt("title_font_color"));
            configEditor.putInt("right_btn_font_color", json.getInt("right_btn_font_color"));
            configEditor.putString("data_init_html", json.getString("data_init_html"));
            configEditor.commit();

            applyStyleConfig(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking HTTP call, made only from doInBackground. It returns versionAndroidZip, or null for
     * a non-200 status or any caught exception.
     */
    private String fetchRemoteVersion() {
        HttpGet httpRequest = new HttpGet(versionUrl);
        HttpResponse httpResponse;
        try {
            httpResponse = new DefaultHttpClient().execute(httpRequest);
            if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                // Re-encodes the body as ISO-8859-1 bytes and decodes them as UTF-8, recovering
                // UTF-8 text that was decoded with the wrong charset.
                result = new String(result.getBytes("8859_1"), "UTF-8");
                JSONObject json = new JSONObject(result);

                // Set before the zip version is read, so a response lacking versionH5Cache throws
                // here and the method returns null.
                HybWebView.cacheVersion =json.getString("versionH5Cache");


                //取得在线离线包文件的版本号
                return json.getString("versionAndroidZip");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the stored style into ActionbarBack's static fields and passes the init HTML to the
     * listener.
     */
    private void applyStyleConfig(Context context) {

        SharedPreferences configSp = context.getSharedPreferences("huati_style_configs", Context.MODE_PRIVATE);
        // The OR forces full alpha, so 0x336699 becomes 0xFF336699; a missing value (0) gives
        // opaque black.
        ActionbarBack.backgroundColor = 0xFF000000 | configSp.getInt("navigation_bar_background_color", 0);
        ActionbarBack.titleTextSize = configSp.getInt("title_font_size_android", 0);
        ActionbarBack.buttonTextSize = configSp.getInt("right_btn_font_size_android", 0);
        ActionbarBack.titleTextColor = 0xFF000000 | configSp.getInt("title_font_color", 0);
        ActionbarBack.buttonTextColor = 0xFF000000 | configSp.getInt("right_btn_font_color", 0);
        String initHtmlString = configSp.getString("data_init_html", "");

        // The HTML may be "" when none was stored.
        initHtmlListener.onHtmlLoaded(initHtmlString);

    }

    public interface InitHtmlListener {
        void onHtmlLoaded(String data_init_html);
    }

    /**
     * Returns the local versionAndroidZip, or null if the file is missing or unreadable. A null
     * value never matches the remote version, so the download path is taken.
     */
    private String readLocalVersion() {
        try {

            //读取本地版本文件
            FileInputStream fin = new FileInputStream(versionFilePath);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            String res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
            JSONObject json = new JSONObject(res);
            return json.getString("versionAndroidZip");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The constructor always marks the result as successful and leaves message empty; only path
     * varies.
     */
    private class LoadResult {

        public boolean success = false;
        public String message = "";
        public String path = "";

        public LoadResult(String path) {
            this.success = true;
            this.path = path;
        }
    }


}
