/*
 * Holds one GyroscopeTracker, created when this class is initialised. getTracker returns that same
 * instance to every caller, so all callers share one sampling state.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

public final class GyroscopeTrackerHolder {
    public static final GyroscopeTrackerHolder INSTANCE = new GyroscopeTrackerHolder();
    private static final GyroscopeTracker tracker = new GyroscopeTracker();

    private GyroscopeTrackerHolder() {
    }

    public final GyroscopeTracker getTracker() {
        return tracker;
    }
}
