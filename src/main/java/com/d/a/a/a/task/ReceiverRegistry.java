package com.d.a.a.a.task;

import com.d.a.a.a.b.message.Response2;

/**
 * Process-wide list of Response2 items.
 */
public final class ReceiverRegistry extends SynchronizedItemList<Response2> {
    public static final ReceiverRegistry INSTANCE = new ReceiverRegistry();

    private ReceiverRegistry() {
    }
}
