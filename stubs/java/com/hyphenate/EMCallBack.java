/*
 * Stand-in for the Hyphenate chat SDK and its server (not to be had here): an in-process chat
 * server shared by every login in this process.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
