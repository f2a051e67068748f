/*
 * Marker interface with no methods, so implementors owe no behavior.
 */
package com.solvelio.callback;

public interface Listener {
}
