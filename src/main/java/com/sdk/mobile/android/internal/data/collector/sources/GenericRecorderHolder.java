package com.sdk.mobile.android.internal.data.collector.sources;

public final class GenericRecorderHolder {
    public static final GenericRecorderHolder instance = new GenericRecorderHolder();
    private static final OverlayDetector recorder = new OverlayDetector();
    private GenericRecorderHolder() { }

    public final OverlayDetector getGenericRecorder(){
        return recorder;
    }
}
