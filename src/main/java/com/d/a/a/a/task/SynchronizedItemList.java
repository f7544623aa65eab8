package com.d.a.a.a.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * A thread safe list wrapper
 */
public abstract class SynchronizedItemList<T> {

    /**
     * Every access goes through the synchronized wrapper; only single calls are atomic, so
     * iterating callers must lock it themselves.
     */
    private List<T> items;

    public SynchronizedItemList() {
        List<T> list = Collections.synchronizedList(new ArrayList<T>());
        Intrinsics.checkExpressionValueIsNotNull(list, "synchronizedList(mutableListOf<T>())");
        this.items = list;
    }

    public final boolean add(T task) {
        return this.items.add(task);
    }

    protected final List<T> getItems() {
        return this.items;
    }

    /**
     * Snapshot and clear happen under the list's lock, so an item added meanwhile is never lost.
     */
    public final List<T> drainItems() {
        synchronized (this.items) {
            List<T> itemsLocal = CollectionsKt.toMutableList((Collection<T>) this.items);
            items.clear();
            return itemsLocal;
        }
    }
}
