package com.sdk.mobile.android.internal.data.collector.sources;

import com.d.a.a.a.b.e.accessibility.RunningOverlayAppsProvider;

public final class GenericRecorderHolder {
    public static final GenericRecorderHolder instance = new GenericRecorderHolder();
    private static final RunningOverlayAppsProvider recorder = new RunningOverlayAppsProvider();
    private GenericRecorderHolder() { }

    public final RunningOverlayAppsProvider getGenericRecorder(){
        return recorder;
    }
}
