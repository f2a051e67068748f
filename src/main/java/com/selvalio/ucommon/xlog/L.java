/*
 * Sends log calls to a pluggable backend held in one static field: d and e go to it when one is
 * set and to android.util.Log otherwise, while flush and close do nothing until a backend is set.
 */
package com.selvalio.ucommon.xlog;

import android.util.Log;

/**
 * The log used by the player: the platform log until LoggerManager opens an appender, then that
 * appender.
 */
public class L {
    /**
     * Shared by all callers and replaced without locking; passing null to setLogImp goes back to
     * platform logging.
     */
    private static LogImp logImp;

    public interface LogImp {
        void logD(String tag, String msg);

        void logE(String tag, String msg);

        void appenderFlush(boolean sync);

        void appenderClose();
    }

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void d(String tag, String msg) {
        if (logImp != null) {
            logImp.logD(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logImp != null) {
            logImp.logE(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    public static void appenderFlush(boolean sync) {
        if (logImp != null) {
            logImp.appenderFlush(sync);
        }
    }

    public static void appenderClose() {
        if (logImp != null) {
            logImp.appenderClose();
        }
    }
}
