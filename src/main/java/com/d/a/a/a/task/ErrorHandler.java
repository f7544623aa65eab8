/*
 * Central error sink for the package, kept as one shared instance. handleError logs a message and
 * turns the throwable into an ErrorCode that is queued on ErrorReporter; execute and runSafely run
 * blocks and send any failure there instead of throwing, while wrapErrors and logAndThrow log and
 * rethrow failures as SecurityRuntimeException.
 */
package com.d.a.a.a.task;

import android.util.Log;

import com.priteRia.security.common.SecurityRuntimeException;
import com.d.a.a.a.b.message.ErrorCode;
import com.d.a.a.a.b.message.ErrorResponse;
import com.d.a.a.a.d.b.a.UnmappedFieldException;
import com.google.gson.JsonSyntaxException;
import com.sdk.core.internal.app.system.common.AppContext;

import org.jetbrains.annotations.NotNull;

import java.net.SocketException;
import java.net.SocketTimeoutException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ErrorHandler implements Reporter {

    public static final ErrorHandler instance = new ErrorHandler();

    private ErrorHandler() {
    }

    public final void handleError(@NotNull Throwable throwable, @NotNull String logMessage) {
        if (AppContext.AppLog.isEnabled()) {
            String tag = AppContext.AppLog.tagOf(this);
            for (String chunk : StringsKt.chunked(logMessage, 4000)) {
                // Attaches the stack trace to every chunk when a throwable is present.
                if (throwable != null) {
                    Log.e(tag, chunk, throwable);
                } else {
                    Log.e(tag, chunk);
                }
            }
        }
        // Stays null for socket timeouts and SocketException cases, which skips the report step
        // below, so only the log lines above are written for them.
        ErrorCode errorCode = null;

        if (throwable instanceof UnmappedFieldException) {
            errorCode = ErrorCode.UNKNOWN_FIELD_MAPPING;
        } else if (throwable instanceof JsonSyntaxException) {
            errorCode = ErrorCode.INVALID_JSON_SYNTAX;
        } else if (throwable instanceof SocketTimeoutException) {
            // Timeouts are not reported
        } else if (throwable instanceof SocketException) {
            // Connection problems are not reported
        } else {
            errorCode = ErrorCode.UNEXPECTED;
        }

        if (errorCode != null) {
            ErrorReporter.instance.add(new ErrorResponse(errorCode.getObfuscation(), AppContext.AppLog.describe(throwable)));
        }
    }

    /**
     * Runs the block and rethrows any error wrapped in a SecurityRuntimeException.
     */
    public final <T> T wrapErrors(@NotNull Function0<? extends T> block) {
        try {
            return block.invoke();
        } catch (Throwable throwable) {
            // logAndThrow always throws, so this return never yields a value; it only satisfies
            // the generic return type.
            return instance.logAndThrow(new SecurityRuntimeException(throwable));
        }
    }

    public final <T> T logAndThrow(@NotNull SecurityRuntimeException throwable) {
        if (AppContext.AppLog.isEnabled()) {
            String tag = AppContext.AppLog.tagOf(this);
            for (String chunk : StringsKt.chunked("Shieldworks exception", 4000)) {
                Log.e(tag, chunk, throwable);
            }
        }
        throw throwable;
    }

    /**
     * A named background job whose errors are handled here rather than thrown.
     */
    public interface Action {
        String getName();

        Reporter getReporter();

        Function0<Unit> getAction();
    }

    /**
     * Runs the job; an error is logged and reported under the job's name.
     */
    public static void execute(@NotNull Action action) {
        try {
            action.getAction().invoke();
        } catch (Throwable throwable) {
            // The log line joins the job name and the reporter's tag, so a job named "Sync" logs
            // "Sync failed (tag)".
            instance.handleError(throwable, action.getName() + " failed (" + AppContext.AppLog.tagOf(action.getReporter()) + ")");
        }
    }

    /**
     * Catches errors and logs them
     */
    public final Object runSafely(@NotNull Function0<? extends Object> block) {
        Object result;

        try {
            result = block.invoke();
        } catch (Throwable throwable) {
            instance.handleError(throwable, "Handling error");
            // Returns Unit on failure, so a caller cannot tell a failed block from one that itself
            // returned Unit.
            result = Unit.INSTANCE;
        }

        return result;
    }
}
