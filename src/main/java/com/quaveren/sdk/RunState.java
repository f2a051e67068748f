/*
 * Holds a started flag, initially false, read under this object's lock.
 */
package com.quaveren.sdk;

public class RunState {
  private boolean started = false;

  public synchronized boolean getStarted() {
    return started;
  }
}
