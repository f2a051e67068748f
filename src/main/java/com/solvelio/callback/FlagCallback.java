/*
 * Single-method callback that passes one boolean flag to its implementor.
 */
package com.solvelio.callback;

public interface FlagCallback {
    void onFlag(boolean flag);
}
