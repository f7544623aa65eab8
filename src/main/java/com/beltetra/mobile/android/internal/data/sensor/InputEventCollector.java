/*
 * Collector fed with key and motion events from outside. Both start paths call begin, which sets
 * the collecting flag and the start time, and stop calls end, which clears the flag and records
 * the stop time. Subclasses wrap their event handling in whenCollecting, so events outside that
 * window are dropped. With expectedArgCount at 0, any non-empty start call fails in DataCollector,
 * so only the no-argument path starts collection.
 */
package com.beltetra.mobile.android.internal.data.sensor;

import android.view.KeyEvent;
import android.view.MotionEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class InputEventCollector<D, T> extends DataCollector<D, T> {

    private boolean collecting;

    /**
     * Runs the block only between begin and end. The flag is a plain field, so reads from another
     * thread are not synchronized.
     */
    protected final void whenCollecting(Function0<Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        if (this.collecting) {
            block.invoke();
        }

    }

    @Override
    protected boolean validateArgs(Object ... args) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        return args.length == 0;
    }

    @Override
    public Object collect(Object[] args) {
        this.onCollect(args);
        return Unit.INSTANCE;
    }

    @Override
    public void stop() {
        this.end();
    }

    @Override
    public Object startWithoutArgs() {
        this.onStart();
        return Unit.INSTANCE;
    }

    /**
     * begin and end are the overridable hooks for both start paths and stop. An override that
     * skips super loses the flag and timestamp updates.
     */
    protected void begin() {
        this.collecting = true;
        this.recordStartTime();
    }

    protected void end() {
        this.collecting = false;
        this.recordStopTime();
    }

    protected void onCollect(Object ... args) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        this.begin();
    }

    protected void onStart() {
        this.begin();
    }

    public abstract void onKeyEvent(KeyEvent event);

    public abstract void onMotionEvent(MotionEvent event);

    @Override
    protected int expectedArgCount() {
        return 0;
    }

}
