/*
 * Declares one no-argument notification method, onReady, for implementers.
 */
package com.calroria.listener;

public interface Callback {
  public void onReady();
}
