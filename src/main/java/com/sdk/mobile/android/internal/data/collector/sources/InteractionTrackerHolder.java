/*
 * Holds one TouchInteractionTracker, created when this class is initialised. getTracker returns
 * that same instance to every caller, so all callers append to the same record list.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

public final class InteractionTrackerHolder {
    public static final InteractionTrackerHolder INSTANCE = new InteractionTrackerHolder();
    private static final TouchInteractionTracker tracker = new TouchInteractionTracker();

    private InteractionTrackerHolder() {
    }

    public final TouchInteractionTracker getTracker() {
        return tracker;
    }
}
