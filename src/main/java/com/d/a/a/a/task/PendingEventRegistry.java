/*
 * Process-wide list of UpRequest items whose drain reports "nothing pending" as null.
 */
package com.d.a.a.a.task;

import com.d.a.a.a.b.message.UpRequest;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PendingEventRegistry extends SynchronizedItemList<UpRequest> {
    public static final PendingEventRegistry INSTANCE = new PendingEventRegistry();

    private PendingEventRegistry() {
    }

    public final List<UpRequest> takeNonEmpty() {
        List list = CollectionsKt.toList(drainItems());
        // An empty drain becomes null, so callers test for null rather than size.
        return list.isEmpty() ? null : list;
    }
}
