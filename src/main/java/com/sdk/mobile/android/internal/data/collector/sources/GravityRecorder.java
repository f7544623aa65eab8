package com.sdk.mobile.android.internal.data.collector.sources;

import kotlin.collections.CollectionsKt;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import kotlin.jvm.internal.Intrinsics;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.beltetra.mobile.android.internal.data.sensor.SensorSampler;

import java.util.List;

public final class GravityRecorder extends SensorSampler {

    @Override
    protected GravityData compute() {
        return new GravityData(getStartTime(),getStopTime(), CollectionsKt.toList((Iterable) getSamples()),getSensorType());
    }

    @Override
    public Object toData(SensorEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        return new GravityDataItem(AppLog.round(event.values[0], 2),
                AppLog.round(event.values[1], 2),
                AppLog.round(event.values[2], 2),
                0,
                8);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_GRAVITY;
    }

    public static final class GravityDataItem {
        private final float gravityAxisX;
        private final float gravityAxisY;
        private final float gravityAxisZ;
        private final long gravityMeasuredTime;

        // bit 8 of mask replaces the measured time with the current time
        public GravityDataItem(float gravityAxisX, float gravityAxisY, float gravityAxisZ, long gravityMeasuredTime, int mask) {
            long measuredTime = (mask & 8) != 0 ? System.currentTimeMillis() : gravityMeasuredTime;
            this.gravityAxisX = gravityAxisX;
            this.gravityAxisY = gravityAxisY;
            this.gravityAxisZ = gravityAxisZ;
            this.gravityMeasuredTime = measuredTime;
        }

        @Override
        public String toString() {
            return "GravityDataItem(gravityAxisX=" + this.gravityAxisX + ", gravityAxisY=" + this.gravityAxisY + ", gravityAxisZ=" + this.gravityAxisZ + ", gravityMeasuredTime=" + this.gravityMeasuredTime + ")";
        }

        @Override
        public int hashCode() {
            int result = ((Float.floatToIntBits(this.gravityAxisX) * 31 + Float.floatToIntBits(this.gravityAxisY)) * 31 + Float.floatToIntBits(this.gravityAxisZ)) * 31;
            long measuredTime = this.gravityMeasuredTime;
            return result + (int)(measuredTime ^ measuredTime >>> 32);
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof GravityRecorder.GravityDataItem) {
                    GravityRecorder.GravityDataItem other = (GravityRecorder.GravityDataItem)o;
                    if (Float.compare(this.gravityAxisX, other.gravityAxisX) == 0 && Float.compare(this.gravityAxisY, other.gravityAxisY) == 0 && Float.compare(this.gravityAxisZ, other.gravityAxisZ) == 0 && this.gravityMeasuredTime == other.gravityMeasuredTime) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }
    }

    public static final class GravityData {
        private final long gravityStartTime;
        private final long gravityEndTime;
        private final List<GravityDataItem> gravityDataItems;
        private final int gravitySensorType;


        public GravityData(long gravityStartTime, long gravityEndTime, List<GravityRecorder.GravityDataItem> gravityDataItems, int gravitySensorType) {
            Intrinsics.checkParameterIsNotNull(gravityDataItems, "gravityDataItems");
            this.gravityStartTime = gravityStartTime;
            this.gravityEndTime = gravityEndTime;
            this.gravityDataItems = gravityDataItems;
            this.gravitySensorType = gravitySensorType;
        }

        @Override
        public String toString() {
            return "GravityData(gravityStartTime=" + this.gravityStartTime + ", gravityEndTime=" + this.gravityEndTime + ", gravityDataItems=" + this.gravityDataItems + ", gravitySensorType=" + this.gravitySensorType + ")";
        }

        @Override
        public int hashCode() {
            long startTime = this.gravityStartTime;
            long endTime = this.gravityEndTime;
            List<GravityDataItem> items = this.gravityDataItems;
            return (((int)(startTime ^ startTime >>> 32) * 31 + (int)(endTime ^ endTime >>> 32)) * 31 + (items != null ? items.hashCode() : 0)) * 31 + this.gravitySensorType;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof GravityRecorder.GravityData) {
                    GravityRecorder.GravityData other = (GravityRecorder.GravityData)o;
                    if (this.gravityStartTime == other.gravityStartTime && this.gravityEndTime == other.gravityEndTime && Intrinsics.areEqual(this.gravityDataItems, other.gravityDataItems) && this.gravitySensorType == other.gravitySensorType) {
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
