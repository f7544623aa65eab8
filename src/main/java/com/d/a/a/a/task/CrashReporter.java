package com.d.a.a.a.task;

/**
 * Errors pass to ErrorHandler with the thread name when known; a null error is ignored.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (error != null) {
            ErrorHandler.INSTANCE.handleError(error, a.a.a.a.a_2.a("Uncaught exception").append(thread != null ? a.a.a.a.a_2.a(" in thread: ").append(thread.getName()).toString() : "").toString());
        }
    }
}
