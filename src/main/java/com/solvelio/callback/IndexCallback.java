/*
 * Single-method callback that passes one integer value to its implementor.
 */
package com.solvelio.callback;

public interface IndexCallback {
    void onIndex(int value);
}
