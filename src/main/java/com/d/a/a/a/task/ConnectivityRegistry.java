/*
 * Process-wide list of UpMessage items, using SynchronizedItemList's add and drain.
 */
package com.d.a.a.a.task;

import com.d.a.a.a.b.message.UpMessage;

public final class ConnectivityRegistry extends SynchronizedItemList<UpMessage> {
    public static final ConnectivityRegistry INSTANCE = new ConnectivityRegistry();

    private ConnectivityRegistry() {
    }
}
