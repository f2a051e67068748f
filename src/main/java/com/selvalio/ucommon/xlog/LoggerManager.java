/*
 * Manages one process-wide file logger backed by Xlog. open picks a log directory, either the one
 * given or a default under external storage or the app's files dir. It then installs Xlog as L's
 * implementation, opens the appender with a file name prefix, and trims old logs if the directory
 * exceeds a size limit. close flushes and closes the appender. isOpen guards both, so repeated
 * opens or closes do nothing. Every public method synchronizes on the class, and open stores its
 * context so later path lookups can pass null.
 */
package com.selvalio.ucommon.xlog;

import android.content.Context;
import android.text.TextUtils;

import com.selvalio.ucommon.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoggerManager {
    private static boolean isOpen = false;

    private final static String DIR_NAME = "UCloud";//目录名
    private static String logDir; //log的存储目录
    private static String namePrefix; //log的文件名前缀：如UCloud_20160119.xlog的文件名前缀为UCloud
    private static Context appContext;
    public static final String TAG = "LoggerManager";
    /**
     * One MiB, the limit passed to checkCacheLogSize on each actual open.
     */
    private static long logLimitSize = 1024 * 1024L; //运行过程中日志缓存的大小限制
    //每次打开日志，都要去检测缓存日志大小是否超过 logLimitSize ，如果超过则删除该logDir目录下的旧日志文件，仍超过则删除全部文件
    private static void checkCacheLogSize(String logDir, long size) {
        // Names ending in mmap2 are left out of the size count and spared in the first deletion
        // pass. The first pass deletes older plain files; today's files and subdirectories are
        // kept and recounted. If the survivors still exceed the limit, a second pass deletes every
        // plain file, today's and mmap2 ones included.
        try {
            if (logDir == null || TextUtils.isEmpty(logDir))
                return;
            File directory = new File(logDir);
            if (!directory.exists())
                return;
            if (!directory.isDirectory())
                return;
            // Built in US locale so the date digits match the names the appender writes, such as
            // prefix_yyyyMMdd.xlog for the current day.
            String todayFile = "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".xlog";
            long dirsize = 0;
            for (File file : directory.listFiles()) {
                if (!file.getName().endsWith("mmap2"))
                    dirsize += file.length();
            }
            L.d(LoggerManager.TAG, "deleted cache files in " + LoggerManager.logDir + " total size = " + dirsize + ((dirsize - size) > 0 ? " > " : " <= ") + "limit size = " + size);
            // Example: with the 1 MiB limit, an older 0.7 MiB file plus today's 0.5 MiB total 1.2
            // MiB. The older file is deleted, 0.5 MiB is recounted, and the second pass is
            // skipped.
            if (dirsize > size) {
                // Reset so the loop below counts only what survives deletion.
                dirsize = 0;
                for (File file : directory.listFiles()) {
                    if (!file.isDirectory() && !file.getName().contains(todayFile) && !file.getName().endsWith("mmap2")) {
                        L.e(LoggerManager.TAG, "deleted cache log = " + file.getName() + ", size = " + file.length());
                        file.delete();
                    } else if (!file.getName().endsWith("mmap2")) {
                        dirsize += file.length();
                    }
                }
                if (dirsize > size) {
                    L.e(LoggerManager.TAG, "deleted cache files in " + LoggerManager.logDir + " total size = " + dirsize + " > " + size);
                    // Second pass: even today's file goes, leaving only subdirectories.
                    for (File file : directory.listFiles()) {
                        if (!file.isDirectory())
                            file.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when not open; the appender is flushed before being closed, and exceptions are
     * swallowed.
     */
    public synchronized static void close() {
        try {
            if (isOpen) {
                isOpen = false;
                L.appenderFlush(false);
                L.appenderClose();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Prefers the passed context and falls back to the one stored by open; it throws only when
     * both are null. With an SD card path the result is <sd>/UCloud/<package>/log, otherwise
     * <filesDir>/UCloud/log.
     */
    public synchronized static String getCacheLogPath(Context context) {
        if (context == null && appContext == null)
            throw new IllegalArgumentException("Context can not be null");
        String cacheLogDir;
        String sdPath = Utils.getSdCardPath();
        if (TextUtils.isEmpty(sdPath)) {
            cacheLogDir = (context == null ? appContext : context).getFilesDir().getAbsolutePath() + File.separator + DIR_NAME + File.separator + "log";
        } else {
            cacheLogDir = sdPath + File.separator + DIR_NAME + File.separator + Utils.getPackageName(context == null ? appContext : context) + File.separator + "log";
        }
        return cacheLogDir;
    }

    /**
     * Returns null when the directory is missing or is not a directory, or when an exception
     * occurs. Otherwise it returns exactly the .xlog files, excluding mmap2 and other names. A
     * first pass sizes the array and a second fills it in listing order.
     */
    public synchronized static File[] listCacheLogFiles(Context context) {
        File[] temp = null;
        if (context == null && appContext == null)
            throw new IllegalArgumentException("Context can not be null");
        try {
            String cacheLogDir = getCacheLogPath(context);
            if (TextUtils.isEmpty(cacheLogDir))
                return temp;
            File directory = new File(cacheLogDir);
            if (!directory.exists())
                return temp;
            if (!directory.isDirectory())
                return temp;
            File[] files = directory.listFiles();
            int num = 0;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".xlog"))
                    ++num;
            }
            temp = new File[num];
            int k = 0;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".xlog"))
                    temp[k++] = files[i];
            }
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * The context is stored before anything else, so later calls that pass a null context can
     * still resolve paths even if the rest of this method fails.
     */
    public synchronized static void open(Context context, String logDir, String namePrefix) {
        if (context == null)
            throw new IllegalArgumentException("Context can not be null.");
        appContext = context;
        try {
            if (TextUtils.isEmpty(logDir))
                LoggerManager.logDir = getCacheLogPath(context);
            else
                LoggerManager.logDir = logDir;
            File logDirFile = new File(LoggerManager.logDir);
            // Only when the directory had to be created is an open appender closed, so the block
            // below reopens it there. If the directory already exists and the logger is open,
            // nothing changes and the new prefix is ignored.
            if (!logDirFile.exists()) {
                if (logDirFile.mkdirs()) {
                    if (isOpen) {
                        close();
                    }
                    isOpen = false;
                }
            }
            if (!isOpen) {
                // Set before the Xlog calls, so if they throw, the swallowed exception still
                // leaves the logger marked open.
                isOpen = true;
                if (TextUtils.isEmpty(namePrefix))
                    LoggerManager.namePrefix = DIR_NAME;
                else
                    LoggerManager.namePrefix = namePrefix;
                L.setLogImp(new Xlog());
                Xlog.setConsoleLogOpen(false);
                Xlog.appenderOpen(1, 0, "", LoggerManager.logDir, LoggerManager.namePrefix);
                // Trimming runs after the appender is opened, once per actual open, against the
                // directory just chosen.
                checkCacheLogSize(LoggerManager.logDir, logLimitSize);
            }
        } catch (Exception e) {
        }
    }
}
