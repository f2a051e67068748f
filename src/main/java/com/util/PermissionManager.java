/*
 * Singleton that checks runtime permissions and, when some are missing, asks for them under a
 * fresh request code. It keeps the callback until the activity passes the result back through
 * onRequestPermissionsResult, so a pending callback never runs without that forwarding.
 */
package com.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class PermissionManager {

    public interface PermissionCallback {
        void onGranted();
    }

    private static final PermissionManager INSTANCE = new PermissionManager();

    // A page names a permission by its short name ("CAMERA") or its full one ("android.permission.CAMERA").
    public Map<String, String> permissionMap = new HashMap<String, String>();

    /**
     * Callbacks by request code, guarded by the array's own lock; codes start at 0x2000 and only
     * grow.
     */
    private final SparseArray<PermissionCallback> pending = new SparseArray<PermissionCallback>();
    private int nextRequestCode = 0x2000;

    private PermissionManager() {
        String[] names = {"CAMERA", "WRITE_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE", "READ_PHONE_STATE",
                "CALL_PHONE", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "RECORD_AUDIO", "READ_CONTACTS"};
        for (String name : names) {
            // Each short name maps to its full name and each full name to itself, so a lookup
            // accepts either form.
            permissionMap.put(name, "android.permission." + name);
            permissionMap.put("android.permission." + name, "android.permission." + name);
        }
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    // Runs the callback at once when every permission is held; otherwise asks, and runs it when all are granted.
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Every permission is checked with no early exit; below M none are checked and
                // granted stays true.
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        if (granted) {
            callback.onGranted();
            return;
        }
        int requestCode;
        synchronized (pending) {
            requestCode = nextRequestCode++;
            // The callback is stored before the request goes out, so the result always finds it.
            pending.put(requestCode, callback);
        }
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (pending) {
            callback = pending.get(requestCode);
            // The entry is removed whatever the outcome, so a denied request must be asked again
            // under a new code.
            pending.remove(requestCode);
        }
        // An empty grantResults means the request was interrupted; the callback is dropped without
        // being called.
        if (callback == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // One denial drops the callback; no denial callback exists.
                return;
            }
        }
        callback.onGranted();
    }
}
