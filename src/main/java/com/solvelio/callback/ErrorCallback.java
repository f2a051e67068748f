/*
 * Single-method callback that delivers an error message as a string.
 */
package com.solvelio.callback;

public interface ErrorCallback {
    void onError(String message);
}
