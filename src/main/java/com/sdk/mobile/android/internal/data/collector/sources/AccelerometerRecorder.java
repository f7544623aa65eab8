package com.sdk.mobile.android.internal.data.collector.sources;

import kotlin.collections.CollectionsKt;
import android.hardware.SensorEvent;

import kotlin.jvm.internal.Intrinsics;
import com.sdk.core.internal.app.system.common.AppContext.AppLog;
import com.beltetra.mobile.android.internal.data.sensor.SensorSampler;

import java.util.List;

public final class AccelerometerRecorder extends SensorSampler<AccelerometerRecorder.AccelerometerDataItem, AccelerometerRecorder.AccelerometerData>{

    @Override
    protected AccelerometerData compute() {
        return new AccelerometerData(getStartTime(),getStopTime(), CollectionsKt.toList((Iterable) getSamples()),1);
    }

    @Override
    protected AccelerometerDataItem toData(SensorEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        float x;
        float y;
        float z;
        AccelerometerDataItem lastValidAccelerometerData = CollectionsKt.lastOrNull(getSamples());
        if (lastValidAccelerometerData == null) {
            lastValidAccelerometerData = new AccelerometerDataItem(0, 0, 0, 0, 0, 0, 0, 127);
        }
        // gravity is low-pass filtered; linear acceleration is the reading minus the previous gravity estimate
        float alpha = (float) 0.8;
        x = AppLog.round((alpha * lastValidAccelerometerData.getGravityX()) + (1 - alpha) * event.values[0], 2);
        y = AppLog.round((alpha * lastValidAccelerometerData.getGravityY()) + (1 - alpha) * event.values[1], 2);
        z = AppLog.round((alpha * lastValidAccelerometerData.getGravityZ()) + (1 - alpha) * event.values[2],2);
        float acceX = AppLog.round (event.values[0] - lastValidAccelerometerData.getGravityX(),2);
        float acceY = AppLog.round (event.values[1] - lastValidAccelerometerData.getGravityY(),2);
        float acceZ = AppLog.round (event.values[2] - lastValidAccelerometerData.getGravityZ(),2);
        AccelerometerDataItem newAccelerometerData = new AccelerometerDataItem(
                x,
                y,
                z,
                acceX,
                acceY,
                acceZ,
                0,
                64
        );
        return newAccelerometerData;
    }

    @Override
    protected int getSensorType() {
        return 1;
    }

    public static final class AccelerometerDataItem {
        private final float gravityX;
        private final float gravityY;
        private final float gravityZ;
        private final float linearAccelerationX;
        private final float linearAccelerationY;
        private final float linearAccelerationZ;
        private final long accelerometerMeasuredTime;

        // each set bit in mask replaces the matching argument with its default
        public AccelerometerDataItem(float gravityX, float gravityY, float gravityZ, float linearAccelerationX, float linearAccelerationY, float linearAccelerationZ, long accelerometerMeasuredTime, int mask) {
            float defaultValue = 0;
            long measuredTime = (mask & 64) != 0 ? System.currentTimeMillis() : accelerometerMeasuredTime;
            gravityX = (mask & 1) != 0 ? defaultValue : gravityX;
            gravityY = (mask & 2) != 0 ? defaultValue : gravityY;
            gravityZ = (mask & 4) != 0 ? defaultValue : gravityZ;
            linearAccelerationX = (mask & 8) != 0 ? defaultValue : linearAccelerationX;
            linearAccelerationY = (mask & 16) != 0 ? defaultValue : linearAccelerationY;
            linearAccelerationZ = (mask & 32) != 0 ? defaultValue : linearAccelerationZ;
            this.gravityX = gravityX;
            this.gravityY = gravityY;
            this.gravityZ = gravityZ;
            this.linearAccelerationX = linearAccelerationX;
            this.linearAccelerationY = linearAccelerationY;
            this.linearAccelerationZ = linearAccelerationZ;
            this.accelerometerMeasuredTime = measuredTime;
        }

        public final float getGravityX() {
            return this.gravityX;
        }

        public final float getGravityY() {
            return this.gravityY;
        }

        public final float getGravityZ() {
            return this.gravityZ;
        }

        public AccelerometerDataItem() {
            this(0, 0, 0, 0, 0, 0, 0, 127);
        }

        @Override
        public String toString() {
            return "AccelerometerDataItem(gravityX=" + this.gravityX + ", gravityY=" + this.gravityY + ", gravityZ=" + this.gravityZ + ", linearAccelerationX=" + this.linearAccelerationX + ", linearAccelerationY=" + this.linearAccelerationY + ", linearAccelerationZ=" + this.linearAccelerationZ + ", accelerometerMeasuredTime=" + this.accelerometerMeasuredTime + ")";
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof AccelerometerRecorder.AccelerometerDataItem) {
                    AccelerometerRecorder.AccelerometerDataItem other = (AccelerometerRecorder.AccelerometerDataItem)o;
                    if (Float.compare(this.gravityX, other.gravityX) == 0 && Float.compare(this.gravityY, other.gravityY) == 0 && Float.compare(this.gravityZ, other.gravityZ) == 0 && Float.compare(this.linearAccelerationX, other.linearAccelerationX) == 0 && Float.compare(this.linearAccelerationY, other.linearAccelerationY) == 0 && Float.compare(this.linearAccelerationZ, other.linearAccelerationZ) == 0 && this.accelerometerMeasuredTime == other.accelerometerMeasuredTime) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            int result = (((((Float.floatToIntBits(this.gravityX) * 31 + Float.floatToIntBits(this.gravityY)) * 31 + Float.floatToIntBits(this.gravityZ)) * 31 + Float.floatToIntBits(this.linearAccelerationX)) * 31 + Float.floatToIntBits(this.linearAccelerationY)) * 31 + Float.floatToIntBits(this.linearAccelerationZ)) * 31;
            long measuredTime = this.accelerometerMeasuredTime;
            return result + (int)(measuredTime ^ measuredTime >>> 32);
        }
    }

    public static final class AccelerometerData {
        private final long accelerometerStartTime;
        private final long accelerometerEndTime;
        private final List<AccelerometerDataItem> accelerometerDataItems;
        private final int accelerometerSensorType;

        public AccelerometerData(long accelerometerStartTime, long accelerometerEndTime, List<AccelerometerRecorder.AccelerometerDataItem> accelerometerDataItems, int accelerometerSensorType) {
            Intrinsics.checkParameterIsNotNull(accelerometerDataItems, "accelerometerDataItems");
            this.accelerometerStartTime = accelerometerStartTime;
            this.accelerometerEndTime = accelerometerEndTime;
            this.accelerometerDataItems = accelerometerDataItems;
            this.accelerometerSensorType = accelerometerSensorType;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof AccelerometerRecorder.AccelerometerData) {
                    AccelerometerRecorder.AccelerometerData other = (AccelerometerRecorder.AccelerometerData)o;
                    if (this.accelerometerStartTime == other.accelerometerStartTime && this.accelerometerEndTime == other.accelerometerEndTime && Intrinsics.areEqual(this.accelerometerDataItems, other.accelerometerDataItems) && this.accelerometerSensorType == other.accelerometerSensorType) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            long startTime = this.accelerometerStartTime;
            long endTime = this.accelerometerEndTime;
            List<AccelerometerDataItem> items = this.accelerometerDataItems;
            return (((int)(startTime ^ startTime >>> 32) * 31 + (int)(endTime ^ endTime >>> 32)) * 31 + (items != null ? items.hashCode() : 0)) * 31 + this.accelerometerSensorType;
        }

        @Override
        public String toString() {
            return "AccelerometerData(accelerometerStartTime=" + this.accelerometerStartTime + ", accelerometerEndTime=" + this.accelerometerEndTime + ", accelerometerDataItems=" + this.accelerometerDataItems + ", accelerometerSensorType=" + this.accelerometerSensorType + ")";
        }
    }
}
