/*
 * Singleton SynchronizedItemList; the private constructor makes INSTANCE the only list of this
 * kind.
 */
package com.d.a.a.a.task;

import com.d.a.a.a.b.message.CallbackResponse;

/**
 * Process-wide list of CallbackResponse items.
 */
public final class ReceiverRegistry extends SynchronizedItemList<CallbackResponse> {
    public static final ReceiverRegistry INSTANCE = new ReceiverRegistry();

    private ReceiverRegistry() {
    }
}
