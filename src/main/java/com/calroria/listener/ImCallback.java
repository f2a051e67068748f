/*
 * Abstract app-level name for the SDK's operation callback, adding no behaviour.
 */
package com.calroria.listener;

import com.hyphenate.EMCallBack;

public abstract class ImCallback implements EMCallBack {
}
