/*
 * Runs delayed actions on one process-wide single-thread executor, so they run one at a time in
 * trigger order. Each future is kept under a caller-chosen id so it can be cancelled later.
 * shutdown drops every pending action and installs a fresh executor, so schedule keeps working
 * afterwards.
 */
package com.d.a.a.a.task;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DelayedScheduler {
    public static final DelayedScheduler INSTANCE = new DelayedScheduler();
    private static ScheduledExecutorService scheduler;
    private static final Map<Long, ScheduledFuture<?>> scheduledTasks;

    private DelayedScheduler() {
    }

    static {
        Map linkedHashMap = new LinkedHashMap();
        scheduledTasks = linkedHashMap;
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public final void schedule(long taskId, long delayInMillis, Function0<Unit> runnable) {
        Intrinsics.checkParameterIsNotNull(runnable, "runnable");
        ScheduledFuture<?> future = scheduler.schedule(new ActionRunnable(runnable), delayInMillis, TimeUnit.MILLISECONDS);
        Intrinsics.checkExpressionValueIsNotNull(future, "scheduler.schedule(runnable, delay, MILLISECONDS)");
        // Reusing an id overwrites the stored future; the earlier action still runs but can no
        // longer be cancelled by id. Entries stay until cancel or shutdown.
        scheduledTasks.put(Long.valueOf(taskId), future);
    }

    public final Boolean cancel(long taskId) {
        ScheduledFuture scheduledFuture = scheduledTasks.remove(Long.valueOf(taskId));
        // Null means nothing was stored under the id; false means the action had already finished
        // or been cancelled. cancel(true) also interrupts a running action.
        return scheduledFuture != null ? Boolean.valueOf(scheduledFuture.cancel(true)) : null;
    }

    public final void shutdown() {
        scheduledTasks.clear();
        scheduler.shutdownNow();
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }
}
