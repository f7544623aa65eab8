package com.sdk.mobile.android.internal.data.collector.sources;

import kotlin.collections.CollectionsKt;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import kotlin.jvm.internal.Intrinsics;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.beltetra.mobile.android.internal.data.sensor.SensorSampler;

import java.util.List;

public final class AmbientTemperatureRecorder extends SensorSampler {

    @Override
    protected AmbientTemperatureData compute() {
        return new AmbientTemperatureData(getStartTime(),getStopTime(), CollectionsKt.toList((Iterable) getSamples()),getSensorType());
    }

    @Override
    public Object toData(SensorEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        return new AmbientTemperatureDataItem(AppLog.round(event.values[0], 2), 0, 2);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_AMBIENT_TEMPERATURE;
    }

    public static final class AmbientTemperatureDataItem {
        private final float ambientTemperature;
        private final long ambientTemperatureMeasuredTime;

        // bit 2 of mask replaces the measured time with the current time
        public AmbientTemperatureDataItem(float ambientTemperature, long ambientTemperatureMeasuredTime, int mask) {
            long measuredTime = (mask & 2) != 0 ? System.currentTimeMillis() : ambientTemperatureMeasuredTime;
            this.ambientTemperature = ambientTemperature;
            this.ambientTemperatureMeasuredTime = measuredTime;
        }

        @Override
        public String toString() {
            return "AmbientTemperatureDataItem(ambientTemperature=" + this.ambientTemperature + ", ambientTemperatureMeasuredTime=" + this.ambientTemperatureMeasuredTime + ")";
        }

        @Override
        public int hashCode() {
            int result = Float.floatToIntBits(this.ambientTemperature) * 31;
            long measuredTime = this.ambientTemperatureMeasuredTime;
            return result + (int)(measuredTime ^ measuredTime >>> 32);
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof AmbientTemperatureRecorder.AmbientTemperatureDataItem) {
                    AmbientTemperatureRecorder.AmbientTemperatureDataItem other = (AmbientTemperatureRecorder.AmbientTemperatureDataItem)o;
                    if (Float.compare(this.ambientTemperature, other.ambientTemperature) == 0 && this.ambientTemperatureMeasuredTime == other.ambientTemperatureMeasuredTime) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }

    public static final class AmbientTemperatureData {
        private final long ambientTemperatureStartTime;
        private final long ambientTemperatureEndTime;
        private final List<AmbientTemperatureDataItem> ambientTemperatureDataItems;
        private final int ambientTemperatureSensorType;


        public AmbientTemperatureData(long ambientTemperatureStartTime, long ambientTemperatureEndTime, List<AmbientTemperatureDataItem> ambientTemperatureDataItems, int ambientTemperatureSensorType) {
            Intrinsics.checkParameterIsNotNull(ambientTemperatureDataItems, "ambientTemperatureDataItems");
            this.ambientTemperatureStartTime = ambientTemperatureStartTime;
            this.ambientTemperatureEndTime = ambientTemperatureEndTime;
            this.ambientTemperatureDataItems = ambientTemperatureDataItems;
            this.ambientTemperatureSensorType = ambientTemperatureSensorType;
        }

        @Override
        public String toString() {
            return "AmbientTemperatureData(ambientTemperatureStartTime=" + this.ambientTemperatureStartTime + ", ambientTemperatureEndTime=" + this.ambientTemperatureEndTime + ", ambientTemperatureDataItems=" + this.ambientTemperatureDataItems + ", ambientTemperatureSensorType=" + this.ambientTemperatureSensorType + ")";
        }

        @Override
        public int hashCode() {
            long startTime = this.ambientTemperatureStartTime;
            long endTime = this.ambientTemperatureEndTime;
            List<AmbientTemperatureDataItem> items = this.ambientTemperatureDataItems;
            return (((int)(startTime ^ startTime >>> 32) * 31 + (int)(endTime ^ endTime >>> 32)) * 31 + (items != null ? items.hashCode() : 0)) * 31 + this.ambientTemperatureSensorType;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof AmbientTemperatureRecorder.AmbientTemperatureData) {
                    AmbientTemperatureRecorder.AmbientTemperatureData other = (AmbientTemperatureRecorder.AmbientTemperatureData)o;
                    if (this.ambientTemperatureStartTime == other.ambientTemperatureStartTime && this.ambientTemperatureEndTime == other.ambientTemperatureEndTime && Intrinsics.areEqual(this.ambientTemperatureDataItems, other.ambientTemperatureDataItems) && this.ambientTemperatureSensorType == other.ambientTemperatureSensorType) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }
}
