/*
 * Predicate that keeps /proc maps lines mentioning shared objects or JAR files, used through
 * INSTANCE as the filter ahead of MapLinePathParser.
 */
package com.d.a.a.a.b.e.accessibility;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

final class SharedObjectFilter extends Lambda implements Function1 {
    public static final SharedObjectFilter INSTANCE = new SharedObjectFilter();

    SharedObjectFilter() {
        super(1);
    }

    public final boolean isSharedObjectOrJar(String it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        // A case-sensitive substring test anywhere in the line, not only at its end, so ".so"
        // inside a directory name also passes.
        return StringsKt.contains(it, ".so", false) || StringsKt.contains(it, ".jar", false);
    }

    @Override
    public Object invoke(Object o) {
        return isSharedObjectOrJar((String) o);
    }
}
