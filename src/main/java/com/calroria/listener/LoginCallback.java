package com.calroria.listener;

/**
 * Login result with the SDK's error code dropped: only the message reaches onError.
 */
public abstract class LoginCallback extends ImCallback {
  public abstract void onSuccess();

  public abstract void onError(String message);

  /**
   * The code is dropped here, so a subclass can tell failures apart only by their message.
   */
  @Override
  public void onError(int code, String message) {
    onError(message);
  }

  /**
   * Progress is ignored; a login ends in exactly one of the two abstract calls.
   */
  @Override
  public void onProgress(int progress, String status) {
  }
}
