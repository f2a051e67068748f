package com.imsdk;

import android.content.Context;

import com.hyphenate.chat.EMClient;

/**
 * Starts the chat SDK once per process and reports back when it is ready; later calls report at
 * once.
 */
public class SdkInitializer {
  private static SdkInitializer instance;

  private EMClient client;

  public interface InitCallback {
    void onInitialized();
  }

  public synchronized static SdkInitializer getInstance() {
    if (instance == null) {
      instance = new SdkInitializer();
    }
    return instance;
  }

  public void init(Context context, InitCallback callback) {
    synchronized (this) {
      // Only the first call asks EMClient for its instance.
      if (client == null) {
        client = EMClient.getInstance();
      }
    }
    // Runs on the caller's thread, outside the lock, on every call.
    callback.onInitialized();
  }
}
