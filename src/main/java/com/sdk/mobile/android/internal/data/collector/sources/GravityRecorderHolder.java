package com.sdk.mobile.android.internal.data.collector.sources;

public final class GravityRecorderHolder {
    public static final GravityRecorderHolder instance = new GravityRecorderHolder();
    private static final GravityRecorder recorder = new GravityRecorder();
    private GravityRecorderHolder() { }

    public final GravityRecorder getGravityRecorder(){
        return recorder;
    }
}
