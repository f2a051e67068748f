/*
 * Single-method callback that delivers one boolean result to its caller.
 */
package com.solvelio.callback;

public interface BooleanCallback {
    void onResult(boolean value);
}
