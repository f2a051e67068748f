/*
 * Static helpers around the platform for the player's logs and reports: storage path,
 * case-insensitive prefix and suffix checks, network type, a blocking HTTP GET, MD5, device fields
 * and a timestamp. No method keeps state between calls. get blocks on the network, which the
 * platform refuses on the main thread.
 */
package com.selvalio.ucommon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.solvelio.media.Md5Signer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the player's logging and playback reports.
 */
public class Utils {
    /**
     * Null when no external storage is mounted.
     */
    public static String getSdCardPath() {
        // The storage state must equal MEDIA_MOUNTED, so read-only or removed media also give
        // null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean endIgnoreCaseWith(String text, String suffix) {
        // Both strings are lowercased with the fixed US locale, so the result doesn't change with
        // the device language (a Turkish locale would lower "I" to a dotless i). A null text or
        // suffix throws.
        return text.toLowerCase(Locale.US).endsWith(suffix.toLowerCase(Locale.US));
    }

    public static boolean startIgnoreCaseWith(String text, String prefix) {
        return text.toLowerCase(Locale.US).startsWith(prefix.toLowerCase(Locale.US));
    }

    public static String makeSafe(String text) {
        // Only null maps to ""; any other string, even an empty one, is returned unchanged.
        return text == null ? "" : text;
    }

    /**
     * "WIFI", "ETHERNET" or the mobile network's subtype name such as "LTE" or "EDGE"; "" offline.
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both lead to the "" result below.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Mobile networks report the radio subtype instead of the generic "MOBILE" type name.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
    }

    /**
     * The body of an HTTP GET, or null when the server answers other than 200.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The code is checked before the body is read, so a 404 or 500 yields null rather than
            // an error body, and the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; with a 4096-byte
            // buffer it returns 0 only in no other case.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static String md5(String text) {
        return Md5Signer.md5Hex(text);
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getAndroidSDKVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDateFormatString() {
        // SimpleDateFormat keeps mutable state, so a fresh instance per call shares none between
        // threads; the text is always 19 characters on a 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
