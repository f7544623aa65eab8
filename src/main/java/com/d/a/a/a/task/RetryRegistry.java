/*
 * Process-wide list of running retry actions, used to cancel them all at once.
 */
package com.d.a.a.a.task;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class RetryRegistry extends SynchronizedItemList<RetryingAction<?>> {
    public static final RetryRegistry INSTANCE = new RetryRegistry();

    private RetryRegistry() {
    }

    public final boolean remove(RetryingAction<?> item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Matches by equals on the synchronized list and removes only the first occurrence;
        // returns false when the item is absent.
        return getItems().remove(item);
    }

    public final void cancelAll() {
        // Iterates while holding the synchronized list's lock, so a concurrent add or remove waits.
        synchronized (getItems()) {
            Iterator it = getItems().iterator();
            // Cancelling only sets a flag; each action stops at its next check in execute, after
            // its current sleep or action call finishes.
            while (it.hasNext()) {
                ((RetryingAction) it.next()).cancel();
            }
        }
    }
}
