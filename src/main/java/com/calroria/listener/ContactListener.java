/*
 * Abstract app-level name for the SDK's contact listener, adding no behaviour.
 */
package com.calroria.listener;

import com.hyphenate.EMContactListener;

public abstract class ContactListener implements EMContactListener {
}
