/*
 * Uncaught-exception handler that passes the throwable to ErrorHandler.instance with a
 * description; null throwables are ignored.
 */
package com.d.a.a.a.task;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (error != null) {
            // For a thread named "main" the message reads "Uncaught exception in thread: main".
            ErrorHandler.instance.handleError(error, new StringBuilder("Uncaught exception").append(thread != null ? new StringBuilder(" in thread: ").append(thread.getName()).toString() : "").toString());
        }
    }
}
