package com.calroria.util;

import android.content.Context;

import com.hyphenate.util.DateUtils;

import java.util.Date;

/**
 * Formats a message or notice time the way the conversation list of the web page shows it.
 */
public class TimeFormatter {
    public static String formatTime(Context context, long time) {
        // The context is not used; only the time decides the text.
        return DateUtils.getTimestampString(new Date(time));
    }
}
