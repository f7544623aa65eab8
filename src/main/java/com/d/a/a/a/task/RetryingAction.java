/*
 * Repeats a network action until it yields a non-null result that resultCondition rejects, or
 * until it is cancelled. Before each repeat it runs the repeat hook and sleeps for a backoff
 * delay. When the connectivity monitor reports no connection, the attempt is skipped and counts as
 * a null result. Cancellation comes from cancel(), possibly on another thread, or from
 * cancelCondition, which is checked after each sleep and after each attempt.
 */
package com.d.a.a.a.task;

import android.util.Log;

import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.sdk.core.internal.app.system.common.ServiceLocator;
import com.sdk.mobile.android.internal.network.http.client.BackoffSequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public class RetryingAction<T> implements Reporter {
    /**
     * Selects the sequence built from 5000L instead of the one built from 1000L; both sequences
     * are static and shared by all instances.
     */
    private final boolean useLongDelay;
    private static final BackoffSequence shortDelay = new BackoffSequence(1000L, 0L, 2);
    private static final BackoffSequence longDelay = new BackoffSequence(5000L, 0L, 2);

    private final Function0<T> networkAction;
    private final Function0<Unit> onRepeatAction;
    private final Function0<Boolean> cancelCondition;
    private final Function1<T, Boolean> resultCondition;

    /**
     * Starts at -1 so the first pass skips the hook and the wait; it is never reset, so a second
     * execute continues the backoff.
     */
    private int attemptCount;
    /**
     * Atomic so a cancel() from another thread is seen by the loop; it is never cleared, so a
     * later execute sleeps once and then returns null.
     */
    private AtomicBoolean cancelled;

    /**
     * Default repeat hook for callers, such as RegisteredRetry, that need none.
     */
    static final class NoOpAction extends Lambda<Unit> implements Function0<Unit> {
        public static final NoOpAction INSTANCE = new NoOpAction();

        @Override
        public Unit invoke() {
            return Unit.INSTANCE;
        }

        NoOpAction() {
            super(0);
        }
    }

    public final void cancel() {
        this.cancelled.set(true);
    }

    public T execute() throws InterruptedException {
        T result = null;
        do {
            if (this.attemptCount > -1) {
                this.onRepeatAction.invoke();
                // Example: after the first attempt attemptCount is 0, so the first retry waits
                // nextDelay(0) and the second waits nextDelay(1).
                long nextDelay = this.useLongDelay ? longDelay.nextDelay(this.attemptCount) : shortDelay.nextDelay(this.attemptCount);
                if (AppLog.isEnabled()) {
                    String tagOf = AppLog.tagOf(this);
                    String message = new StringBuilder().append("Invalid action result. Repeating action in ").append(nextDelay).append(" ms...").toString();
                    // Log output is split into chunks of at most 4000 characters
                    Iterator it = StringsKt.chunked(message, 4000).iterator();
                    while (it.hasNext()) {
                        Log.d(tagOf, (String) it.next());
                    }
                }
                // An interrupt during this sleep throws InterruptedException out of execute.
                Thread.sleep(nextDelay);
                if (this.cancelCondition.invoke().booleanValue()) {
                    cancel();
                }
                if (this.cancelled.get()) {
                    // Breaking here skips the action, and with the flag set, execute returns null.
                    break;
                }
            }
            AtomicBoolean connected;
            ConnectivityMonitor connectivityMonitor = (ConnectivityMonitor) ServiceLocator.INSTANCE.getCheckable();
            // A missing monitor or a missing flag counts as disconnected.
            boolean isConnected = (connectivityMonitor == null || (connected = connectivityMonitor.getConnected()) == null) ? false : connected.get();
            if (isConnected) {
                result = this.networkAction.invoke();
            } else {
                if (AppLog.isEnabled()) {
                    String tagFor2 = AppLog.tagOf(this);
                    Iterator it2 = StringsKt.chunked("Skipping action execution as there is no available connection.", 4000).iterator();
                    while (it2.hasNext()) {
                        Log.d(tagFor2, (String) it2.next());
                    }
                }
                // A null result forces another round unless the action is cancelled.
                result = null;
            }
            this.attemptCount++;
            if (this.cancelCondition.invoke().booleanValue()) {
                cancel();
            }
        } while (!this.cancelled.get() && (result == null || this.resultCondition.invoke(result).booleanValue()));
        // A valid result is still discarded if cancellation happened during its attempt, for
        // example when cancelCondition turns true right after the action.
        return !this.cancelled.get() ? result : null;
    }

    public RetryingAction(Function0<? extends T> networkAction, Function0<Unit> onRepeatAction, Function0<Boolean> cancelCondition, Function1<? super T, Boolean> resultCondition, boolean useLongDelay) {
        Intrinsics.checkParameterIsNotNull(networkAction, "networkAction");
        Intrinsics.checkParameterIsNotNull(onRepeatAction, "onRepeatAction");
        Intrinsics.checkParameterIsNotNull(cancelCondition, "cancelCondition");
        Intrinsics.checkParameterIsNotNull(resultCondition, "resultCondition");
        this.networkAction = (Function0<T>) networkAction;
        this.onRepeatAction = onRepeatAction;
        this.cancelCondition = cancelCondition;
        this.resultCondition = (Function1<T, Boolean>) resultCondition;
        this.useLongDelay = useLongDelay;
        this.cancelled = new AtomicBoolean(false);
        this.attemptCount = -1;
    }
}
