/*
 * Base for collectors that gather samples of type D between a start and a stop, check start
 * arguments, and clear their state after every scan. start calls startWithoutArgs for an empty
 * call. Otherwise it requires the count from expectedArgCount and a passing validateArgs before
 * calling collect. Subclasses timestamp their work with recordStartTime and recordStopTime and add
 * to getSamples. scan returns the inherited result and then resets, so samples, timestamps and
 * inherited errors do not carry into the next round.
 */
package com.beltetra.mobile.android.internal.data.sensor;

import android.util.Log;

import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.d.a.a.a.b.message.ErrorResponse;
import com.d.a.a.a.task.Reporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

public abstract class DataCollector<D, T> extends Collector<T> implements Reporter {

    /**
     * -1 means not yet recorded. reset puts both timestamps back to -1.
     */
    private long startTime = -1;

    private long stopTime = -1;

    private final List<D> samples = new ArrayList();

    /**
     * Logs when AppLog is enabled, then always throws IllegalArgumentException. The message is
     * logged in 4000-character pieces so that logcat's per-entry limit does not cut it off.
     */
    private final void failWithArgs(Object ... args) {
        // Concatenating the array puts its identity text, like [Ljava.lang.Object;@1b6d3586, into
        // the message, not the argument values.
        String message = "Cannot start collect data due to invalid arguments: " + args + '.';
        if (AppLog.isEnabled()) {
            String tag = AppLog.tagOf(this);
            Iterator<String> lines = StringsKt.chunked((CharSequence)message, 4000).iterator();

            while(lines.hasNext()) {
                String line = lines.next();
                Log.e(tag, line);
            }
        }

        throw new IllegalArgumentException(message);
    }

    @Override
    public void start(Object ... args) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        // An empty call skips both expectedArgCount and validateArgs.
        if (args.length == 0) {
            startWithoutArgs();
        } else {
            // failWithArgs always throws
            if (args.length != this.expectedArgCount()) {
                this.failWithArgs(args);
                throw null;
            }

            if (!this.validateArgs(args)) {
                this.failWithArgs(args);
                throw null;
            }

            this.collect(args);
        }

    }

    @Override
    public Pair<T, List<ErrorResponse>> scan() {
        // reset runs only after super.scan returns, and it is skipped if scan throws.
        Pair<T, List<ErrorResponse>> result = super.scan();
        this.reset();
        return result;
    }

    protected final List<D> getSamples() {
        return this.samples;
    }

    protected final long getStopTime() {
        return this.stopTime;
    }

    protected final long getStartTime() {
        return this.startTime;
    }

    /**
     * stop runs first so the subclass ends collection, then reset discards the samples and
     * timestamps it produced.
     */
    public final void stopAndReset() {
        this.stop();
        this.reset();
    }

    protected void reset() {
        String message;
        String tag;
        Iterator<String> lines;
        if (AppLog.isEnabled()) {
            tag = AppLog.tagOf(this);
            int sampleCount = this.samples.size();

            message = null;
            long collectionTime = this.stopTime - this.startTime;
            // Frequency is samples per second, 1000 / (milliseconds per sample). For 50 samples
            // over 2000 ms, that is 2000 / 50 = 40 ms each and 1000 / 40 = 25.00Hz. With no
            // samples, or with both times still -1, message stays null and String.valueOf logs the
            // text "null".
            if (sampleCount != 0 && collectionTime != 0L) {
                float frequency = (float)1000 / ((float)collectionTime / (float)sampleCount);
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                String format = "Average sensor collection frequency: %.2fHz";
                Object[] formatArgs = new Object[]{frequency};
                message = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
                Intrinsics.checkExpressionValueIsNotNull(message, "java.lang.String.format(format, *args)");
            }

            lines = StringsKt.chunked((CharSequence)String.valueOf(message), 4000).iterator();

            while(lines.hasNext()) {
                String line = lines.next();
                Log.d(tag, line);
            }
        }

        this.startTime = this.stopTime = -1L;
        this.samples.clear();
        // Errors held by the parent provider are cleared too, so a following scan reports only new
        // ones.
        this.getErrors().clear();
        if (AppLog.isEnabled()) {
            tag = AppLog.tagOf(this);
            lines = StringsKt.chunked((CharSequence)"Data collector has been resetted.", 4000).iterator();

            while(lines.hasNext()) {
                message = lines.next();
                Log.d(tag, message);
            }
        }

    }

    protected final void recordStopTime() {
        this.stopTime = System.currentTimeMillis();
    }

    protected final void recordStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    protected abstract Object collect(Object ... args);

    protected abstract Object startWithoutArgs();

    protected abstract int expectedArgCount();

    protected abstract boolean validateArgs(Object ... args);
}
