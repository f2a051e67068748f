/*
 * Runs as a started service that fetches a zip package over HTTP, replaces the extraction
 * directory with its contents, then fetches the version file, and stops itself when the background
 * task ends. onStartCommand copies the URLs and paths from the intent extras into fields that the
 * AsyncTask reads on its worker thread. The downloading flag is only ever set, never cleared, so
 * within one service instance a later start skips the work. A null intent makes the task just wait
 * one second. Extraction rejects entry names with parent references and writes files through
 * buildFile.
 */
package com.solvelio.HybridCore;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 后台下载 zip 包并解压，随后下载版本号文件
 */
public class HybService extends Service {
    private String downloadUrl;// 下载地址
    private String zipFullName;// zip文件全路径 包括.zip文件名
    private String unzipPath; // 私有空间 解压缩的路径
    /**
     * URL of the version file, fetched only after the zip has been extracted.
     */
    private String versionUrl;
    /**
     * Target of the version download; each successful fetch overwrites it.
     */
    private String versionFilePath;
    private boolean downloading = false;
    /**
     * True when the current start came with a null intent, in which case the task performs no
     * download.
     */
    private boolean intentMissing = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("HybService", "HybService onDestroy");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service; the earlier field
        // values are then kept but not used.
        if (intent == null) {
            intentMissing = true;
        } else {
            intentMissing = false;
            // The intent must carry an extras bundle; any absent key leaves its field null.
            downloadUrl = intent.getExtras().getString("downloadUrl");
            zipFullName = intent.getExtras().getString("sdZipFullName");
            unzipPath = intent.getExtras().getString("sdUpZipPath");
            versionUrl = intent.getExtras().getString("versionUrl");
            versionFilePath = intent.getExtras().getString("sdVersionFilePath");
        }
        // Each start launches a new task, even if an earlier one exists; the downloading flag
        // keeps later tasks from repeating the download.
        new DownloadTask().execute();
        // Returns the base class's start mode, sticky by default, which is why a null intent can
        // arrive above.
        return super.onStartCommand(intent, flags, startId);
    }

    private class DownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (intentMissing) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (!downloading) {
                downloading = true;
                try {
                    Logger.log("HybService", "HybService doInBackground sleep");
                    // A fixed 15 s wait precedes the network work; an interrupt is only printed
                    // and the task continues.
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // downloadFile returns null for any non-200 status, which ends the task before
                    // the existing extraction is touched.
                    File f = downloadFile(downloadUrl,zipFullName);
                    if (f == null) {
                        return null;
                    }
                    try {
                        // The old extraction directory is removed first, so files absent from the
                        // new zip do not survive; a failure part-way leaves only the entries
                        // written so far.
                        deleteRecursive(new File(unzipPath));
                        new File(unzipPath).mkdirs();
                        unzipFile(f, unzipPath);
                    } catch (ZipException e) {
                        e.printStackTrace();
                        return null;
                    }
                    try {
                        Logger.log("下载版本号文件", "HybridActivity 下载版本号文件");
                        // Reached only after extraction finished without an exception; a non-200
                        // response here returns null, which is ignored.
                        downloadFile(versionUrl,versionFilePath);
                    } catch (ClientProtocolException e) {
                        Logger.log("下载版本号文件", "HybridActivity 下载版本号文件ClientProtocolException");
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        Logger.log("下载版本号文件", "HybridActivity 下载版本号文件IOException");
                        e.printStackTrace();
                        return null;
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }
 
        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // Stops the service once the task ends, whether it downloaded, failed or skipped.
            HybService.this.stopSelf();
        } 
    }

    /**
     * 解压一个压缩文档 到指定位置
     * @param zipName 压缩文档名称
     * @param dstPath 解压缩路径
     * @throws java.io.IOException
     */
    @SuppressWarnings("unchecked")
    public int unzipFile(File zipName, String dstPath) throws IOException {
        // Returns 0 whenever it completes; failure is reported only by exceptions.
        ZipFile zipFile = new ZipFile(zipName);
        Enumeration emu = zipFile.entries();

        BufferedInputStream bis;
        String pathname;
        BufferedOutputStream bos;

        int count;

        // Entry contents are copied in 1 KiB chunks.
        byte data[] = new byte[1024];

        while (emu.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) emu.nextElement();
            // Checked before anything is written for that entry; entries already extracted stay on
            // disk when a later one is rejected.
            if (hasParentReference(entry.getName())) {
                zipFile.close();
                throw new ZipException("Invalid zip entry name: " + entry.getName());
            }
            if ( entry.isDirectory()) {
                Logger.log("upZipFile", "upZipFile ze.getName() = " + entry.getName());
                // Directory entries are joined to dstPath by plain string concatenation rather
                // than through buildFile, and mkdir then creates only the last level.
                pathname = dstPath + entry.getName();
                // The name's characters are turned back into ISO-8859-1 bytes and read again as
                // GB2312, the same re-decoding buildFile applies to each segment.
                pathname = new String(pathname.getBytes("8859_1"), "GB2312");
                Logger.log("upZipFile", "upZipFile str = " + pathname);
                File fl = new File(pathname);
                fl.mkdir();
                continue;
            }
            Logger.log("upZipFile", "upZipFile ze.getName() = " + entry.getName());
            // An existing file at the target path is overwritten.
            bos = new BufferedOutputStream(new FileOutputStream(buildFile(dstPath, entry.getName())));
            bis = new BufferedInputStream(zipFile.getInputStream(entry));

            while ((count = bis.read(data, 0, 1024)) != -1) {
                bos.write(data, 0, count);
            }
            bis.close();
            bos.close();
        }
        zipFile.close();
        return 0;
    }  

    /**
     * Splits on both forward and back slashes and matches whole segments only: 'a/../b' and
     * 'a\..\b' are rejected, while 'a..b' and '..x' are not.
     */
    private static boolean hasParentReference(String entryName) {
        for (String part : entryName.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every call builds a new DefaultHttpClient for a single GET.
     */
    public File downloadFile(String url, String fullPath) throws ClientProtocolException, IOException {
        File file = null;
        HttpClient client = new DefaultHttpClient();  
        HttpGet get = new HttpGet(url);
        HttpResponse response  = client.execute(get);
        // Only status 200 writes a file; any other status returns null and leaves the target path
        // untouched.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            file = new File(fullPath);  
            // Creates the file at fullPath or truncates an existing one.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte byteBuf[] = new byte[1024*10];
            int readCount = 0;
            long totalCount = 0;  
            while ((readCount = is.read(byteBuf))!= -1) {
                fileOutputStream.write(byteBuf, 0, readCount);
                totalCount = totalCount + readCount;
                // Logs the running total against the declared length, which the library reports as
                // negative when the server sends none.
                Logger.log("downloadFile", "downloadFile="+totalCount+", all="+entity.getContentLength());
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            is.close();
        }
        return file;
    }

    /**
     * Splits on '/' only: every segment but the last becomes a nested directory under dstPath,
     * created if missing, and the last is the file name; e.g. dstPath '/d' and 'res/img/a.png'
     * create /d/res/img and return /d/res/img/a.png.
     */
    public static File buildFile(String dstPath, String fileName) {
        String[] dirs=fileName.split("/");
        File file = new File(dstPath);
        // A name made only of slashes splits into an empty array, so dstPath itself is returned.
        if (dirs.length>0) {
            for (int i = 0; i < dirs.length-1;i++) {
                String name = dirs[i];
                try {
                    name = new String(name.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                file = new File(file, name);
            }
            if (!file.exists())
                file.mkdirs();
            fileName = dirs[dirs.length-1];
            try {
                fileName = new String(fileName.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            file = new File(file, fileName);
        }
        return file;
    }

    /**
     * Files are deleted directly, while directories are emptied depth-first and then deleted; a
     * path that does not exist is left alone, and every delete result is ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isFile() ) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error, and the directory's own delete is still
            // attempted.
            if (children != null) {
                for (File child : children){
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        }
    }
}
