/*
 * Single-method unit of work, run with no arguments and no result.
 */
package com.sdk.mobile.android.internal.data.scan;

public interface Task {
	void run();
}
