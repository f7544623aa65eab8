package com.sdk.mobile.android.internal.data.collector.sources;

public final class AmbientTemperatureRecorderHolder {
    public static final AmbientTemperatureRecorderHolder instance = new AmbientTemperatureRecorderHolder();
    private static final AmbientTemperatureRecorder recorder = new AmbientTemperatureRecorder();
    private AmbientTemperatureRecorderHolder() { }

    public final AmbientTemperatureRecorder getAmbientTemperatureRecorder(){
        return recorder;
    }
}
