/*
 * Kotlin function object, shared through one singleton, that takes a Context as its receiver and
 * returns that application's ApplicationInfo flags as a boxed Integer; a null argument fails the
 * parameter check.
 */
package com.d.a.a.a.b.e.accessibility;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppFlagsFunction extends Lambda
    implements Function1 {
    public static final AppFlagsFunction INSTANCE = new AppFlagsFunction();

    @Override
    public Object invoke(Object o) {
        Context context = (Context) o;
        Intrinsics.checkParameterIsNotNull(context, "$receiver");
        return context.getApplicationInfo().flags;
    }

    AppFlagsFunction() {
        super(1);
    }
}
