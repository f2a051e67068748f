/*
 * Lazily creates one shared ImClientImpl; getClient is synchronized, so concurrent first calls
 * share the same instance.
 */
package com.calroria.client;

public class ImClientProvider {
  private static ImClient client = null;

  public synchronized static ImClient getClient() {
    if (client == null) {
      client = new ImClientImpl();
    }

    return client;
  }
}
