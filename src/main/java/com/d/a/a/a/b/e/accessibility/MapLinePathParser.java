/*
 * Maps one /proc maps line to its trailing file path by taking the text after the last space.
 * HookDetector feeds it the lines that SharedObjectFilter keeps, through the single shared
 * INSTANCE.
 */
package com.d.a.a.a.b.e.accessibility;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

final class MapLinePathParser extends Lambda implements Function1 {
    public static final MapLinePathParser INSTANCE = new MapLinePathParser();

    MapLinePathParser() {
        super(1);
    }

    public final String getPathFromMapLine(String it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        // Searches backwards from the last character: "r-xp 0 fd:01 5 /lib/a.so" gives
        // "/lib/a.so"; a line with no space gives -1 + 1 = 0, which keeps the whole line, and a
        // trailing space gives an empty string.
        String substring = it.substring(StringsKt.lastIndexOf(it, " ", StringsKt.getLastIndex(it), false) + 1);
        Intrinsics.checkExpressionValueIsNotNull(substring, "(this as java.lang.String).substring(startIndex)");
        return substring;
    }

    @Override
    public Object invoke(Object o) {
        return getPathFromMapLine((String) o);
    }
}
