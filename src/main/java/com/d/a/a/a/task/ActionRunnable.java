/*
 * Adapts a Kotlin no-argument action to Runnable so an executor can run it.
 */
package com.d.a.a.a.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class ActionRunnable implements Runnable {
    private final Function0<Unit> action;

    @Override
    public final void run() {
        // The call to the action does the work; the returned Unit is only null-checked, and a null
        // throws.
        Intrinsics.checkExpressionValueIsNotNull(this.action.invoke(), "invoke(...)");
    }

    ActionRunnable(Function0<Unit> action) {
        this.action = action;
    }
}
