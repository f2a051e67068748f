/*
 * Application subclass that logs its creation and, when the system reports low memory, logs that
 * and requests garbage collection.
 */
package com.solvelio;

import android.app.Application;

import com.util.Logger;

/**
 * 继承android.app.Application类
 */
public class HybridApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("AppContext","onCreate");
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.log("收到低内存警告","收到低内存警告");
        System.gc();
    }
}
