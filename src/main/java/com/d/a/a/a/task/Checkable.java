/*
 * Declares no members; ConnectivityMonitor implements it as a marker type.
 */
package com.d.a.a.a.task;

public interface Checkable {
}
