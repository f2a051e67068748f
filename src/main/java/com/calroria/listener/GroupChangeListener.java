/*
 * Abstract app-level name for the SDK's group change listener, adding no behaviour.
 */
package com.calroria.listener;

import com.hyphenate.EMGroupChangeListener;

public abstract class GroupChangeListener implements EMGroupChangeListener {
}
