/*
 * Retrying action with short delays and no per-repeat hook. It stays listed in RetryRegistry while
 * it runs, so RetryRegistry.cancelAll can stop it.
 */
package com.d.a.a.a.task;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RegisteredRetry<T> extends RetryingAction<T> {

    public RegisteredRetry(Function0<? extends T> action, Function0<Boolean> cancelCondition, Function1<? super T, Boolean> resultCondition) {
        // Java requires the super call first, so these null checks run after the super
        // constructor's own.
        super(action, NoOpAction.INSTANCE, cancelCondition, resultCondition, false);
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(cancelCondition, "cancelCondition");
        Intrinsics.checkParameterIsNotNull(resultCondition, "resultCondition");
    }

    @Override
    public T execute() throws InterruptedException {
        RetryRegistry.INSTANCE.add(this);
        T result = super.execute();
        // Reached only on normal return; if execute throws, this instance remains registered.
        RetryRegistry.INSTANCE.remove(this);
        return result;
    }
}
