/*
 * Abstract app-level name for the SDK's connection listener, adding no behaviour.
 */
package com.calroria.listener;

import com.hyphenate.EMConnectionListener;

public abstract class ConnectionListener implements EMConnectionListener {
}
