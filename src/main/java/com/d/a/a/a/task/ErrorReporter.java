/*
 * Single shared list of ErrorResponse entries queued by ErrorHandler and PermissionGuard;
 * getErrors returns what drainItems yields as a List.
 */
package com.d.a.a.a.task;

import com.d.a.a.a.b.message.ErrorResponse;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ErrorReporter extends SynchronizedItemList<ErrorResponse> {

    public static final ErrorReporter instance = new ErrorReporter();

    private ErrorReporter() {
    }

    public final List<ErrorResponse> getErrors() {
        return CollectionsKt.toList(drainItems());
    }
}
