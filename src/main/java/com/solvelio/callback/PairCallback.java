/*
 * Single-method callback that receives an event name and its data.
 */
package com.solvelio.callback;

public interface PairCallback {
    void onEvent(String name, String data);
}
