/*
 * Stand-in for the native log appender behind L (a native library, not to be had here): it
 * writes to the platform log.
 */
package com.selvalio.ucommon.xlog;

import android.util.Log;

public class Xlog implements L.LogImp {
    // The platform log is the only output, so there is no console to switch.
    public static void setConsoleLogOpen(boolean open) {
    }

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix) {
        Log.i("Xlog", "appender " + namePrefix + " in " + logDir);
    }

    @Override
    public void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void appenderFlush(boolean sync) {
    }

    @Override
    public void appenderClose() {
    }
}
