package com.util;

import android.content.Context;
import android.text.TextUtils;

// The package tag names this app in the broadcasts that its pages send and receive.
public class PackageUtils {

    private static final String PREFS = "package_utils";
    private static final String KEY_TAG = "package_tag";

    public static void savePackageTag(Context context, String packageTag) {
        // commit writes synchronously, so the tag can be read back as soon as this returns.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TAG, packageTag).commit();
    }

    // The saved tag, or the package name while none is saved.
    public static String getAppPackageName(Context context) {
        String tag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TAG, "");
        // An unset or empty tag falls back to the package name.
        return TextUtils.isEmpty(tag) ? context.getPackageName() : tag;
    }

    // The signature permission that a sender of the app's broadcasts must hold.
    public static String getBroadcastPermission(Context context) {
        // This is built from the package name, never from the saved tag, so it does not change
        // when the tag does.
        return context.getPackageName() + ".permission.BROADCAST";
    }
}
