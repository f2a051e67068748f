/*
 * Callback with no arguments, signalling only that some work finished.
 */
package com.solvelio.callback;

public interface VoidCallback {
    void onDone();
}
