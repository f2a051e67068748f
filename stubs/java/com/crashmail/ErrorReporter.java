/*
 * Stand-in for the crash reporter (its server is not to be had here): reports go to the log.
 */
package com.crashmail;

import android.util.Log;

public class ErrorReporter {
    public static void reportError(Exception e) {
        Log.e("ErrorReporter", "reported", e);
    }
}
