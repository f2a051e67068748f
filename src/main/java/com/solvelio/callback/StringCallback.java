/*
 * Single-method callback that receives one string payload from its caller.
 */
package com.solvelio.callback;

public interface StringCallback {
    void onMessage(String payload);
}
