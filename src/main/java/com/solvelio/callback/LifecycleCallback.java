/*
 * Callback pair that receives a string payload at start and finish.
 */
package com.solvelio.callback;

public interface LifecycleCallback {
    void onStarted(String payload);
    void onFinished(String payload);
}
