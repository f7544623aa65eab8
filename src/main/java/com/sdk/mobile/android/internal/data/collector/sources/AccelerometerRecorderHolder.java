package com.sdk.mobile.android.internal.data.collector.sources;

public final class AccelerometerRecorderHolder {
    public static final AccelerometerRecorderHolder instance = new AccelerometerRecorderHolder();
    private static final AccelerometerRecorder recorder = new AccelerometerRecorder();
    private AccelerometerRecorderHolder() { }

    public final AccelerometerRecorder getAccelerometerRecorder(){
        return recorder;
    }
}
