/*
 * Turns gyroscope readings into a stream of 3x3 rotation matrices and bundles them into a timed
 * batch. Each call to toData works out the turn since the previous event from its angular velocity
 * as a unit quaternion. It converts that quaternion with SensorManager.getRotationMatrixFromVector
 * and wraps the nine values in a GyroscopeDataItem stamped with wall-clock time. The fields
 * rotationVector and lastEventTime2 carry state from one event to the next, and reset clears both
 * so the next event starts fresh. compute copies the inherited samples into a GyroscopeData with
 * the start and stop times and sensor type 4.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

import kotlin.collections.CollectionsKt;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.sdk.core.internal.app.system.common.AppContext;
import com.beltetra.mobile.android.internal.data.sensor.SensorSampler;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class GyroscopeTracker extends SensorSampler {
    /**
     * Quaternion in x, y, z, w order, as getRotationMatrixFromVector reads a 4-element vector. It
     * starts as all zeros, which that call turns into the identity matrix: with w=0 and x=y=z=0
     * every diagonal entry is 1 and the rest are 0.
     */
    private float[] rotationVector = findSensor();
    /**
     * Nanosecond timestamp of the previous event, taken from SensorEvent.timestamp. 0 means no
     * event has been seen since construction or reset, so the next event adds no rotation step.
     */
    private long lastEventTime2 = 0;

    @Override
    protected GyroscopeData compute() {
        // CollectionsKt.toList copies the samples, so samples added after this call don't change
        // the returned batch. The 4 matches getSensorType.
        return new GyroscopeData(getStartTime(), getStopTime(), CollectionsKt.toList((Iterable) getSamples()), 4);
    }

    @Override
    protected int getSensorType() {
        // 4 is the value of Android's Sensor.TYPE_GYROSCOPE.
        return 4;
    }

    @Override
    protected void reset() {
        // Zeroing the timestamp makes the first event after a reset skip integration, so no
        // interval spans the gap between two sessions. rotationVector gets a fresh zero array for
        // the same reason.
        lastEventTime2 = 0;
        rotationVector = findSensor();
        super.reset();
    }

    @Override
    public Object toData(SensorEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // 处理每次陀螺仪触发事件
        if (lastEventTime2 != 0) {
            // 时间单位由纳秒到秒
            float currentTime = (event.timestamp - lastEventTime2) * 1e-09F;
            // Skipped on the first event, since with no earlier timestamp there is no interval.
            // rotationVector then keeps the zero quaternion from construction or reset and yields
            // the identity matrix.
            float omegaMagnitude = 0;

            float thetaOverTwo = 0;
            // 角速度的分量
            float axisX = event.values[0];
            float axisY = event.values[1];
            float axisZ = event.values[2];
            // Example: readings (0, 0, 2) rad/s give a magnitude of 2 and, after the division
            // below, the axis (0, 0, 1).
            omegaMagnitude = (float) Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
            // 跟据角速度进行归一化
            if (omegaMagnitude > 0) {
                // Dividing only when the magnitude is positive keeps a motionless reading (0, 0,
                // 0) from producing NaN. The axis stays zero, theta is 0, and the step becomes the
                // identity quaternion (0, 0, 0, 1).
                axisX /= omegaMagnitude;
                axisY /= omegaMagnitude;
                axisZ /= omegaMagnitude;
            }

            // 前一次的时间戳与当前时间戳的差乘以 弧度的角速度为旋转的弧度的可能
            thetaOverTwo = omegaMagnitude * currentTime / 2.0f;
            // Worked step: a magnitude of 2 rad/s over 10,000,000 ns (0.01 s) gives theta/2 =
            // 0.01, sin ≈ 0.0099998 and cos ≈ 0.99995. The quaternion is then (0, 0, 0.0099998,
            // 0.99995), a turn of 0.02 rad about z.
            float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
            float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);
            float[] floatTempq = findSensor();
            float[] tempq = floatTempq;
            tempq[0] = sinThetaOverTwo * axisX;
            tempq[1] = sinThetaOverTwo * axisY;
            tempq[2] = sinThetaOverTwo * axisZ;
            tempq[3] = cosThetaOverTwo;


            // rotationVector is replaced by this step's quaternion, not multiplied with the
            // earlier one, so each matrix covers only the rotation since the previous event.
            rotationVector = floatTempq;
        }

        // Stored after the integration so the next event measures its interval from this one. It
        // also runs on the first event, which is what turns on integration for the events that
        // follow.
        lastEventTime2 = event.timestamp;
        // 由旋转向量得到 3x3 旋转矩阵
        float[] floatTempqMatrix = new float[9];
        float[] tempqMatrix = floatTempqMatrix;
        Intrinsics.checkParameterIsNotNull(tempqMatrix, "rotationMatrix");
        Intrinsics.checkParameterIsNotNull(rotationVector, "rotationVector");
        // For the example quaternion the row-major matrix comes out at about (0.9998, -0.02, 0,
        // 0.02, 0.9998, 0, 0, 0, 1).
        SensorManager.getRotationMatrixFromVector(tempqMatrix, rotationVector);
        ArrayList<Float> mapped = new ArrayList(9);

        for (int i = 0; i < 9; i++) {
            // Each of the nine row-major entries is passed to AppContext.AppLog.round together
            // with 2, and the results keep that order.
            mapped.add(AppContext.AppLog.round(tempqMatrix[i], 2));
        }

        // Mask 2 makes the item take System.currentTimeMillis() as its time, so the 0L passed here
        // is never stored.
        return new GyroscopeTracker.GyroscopeDataItem(mapped, 0L, 2);
    }

    private float[] findSensor() {
        // Each call returns a new zeroed array, so no two uses share one quaternion buffer.
        return new float[4];
    }


    /**
     * Immutable batch of items between a start and a stop time, tagged with a sensor type.
     * Equality and hash cover all four fields.
     */
    public static final class GyroscopeData {
        private final long gyroscopeStartTime;
        private final long gyroscopeEndTime;
        private final List<GyroscopeDataItem> gyroscopeDataItems;
        private final int gyroscopeSensorType;

        public GyroscopeData(long gyroscopeStartTime, long gyroscopeEndTime, List<GyroscopeDataItem> gyroscopeDataItems, int gyroscopeSensorType) {
            Intrinsics.checkParameterIsNotNull(gyroscopeDataItems, "gyroscopeDataItems");
            this.gyroscopeStartTime = gyroscopeStartTime;
            this.gyroscopeEndTime = gyroscopeEndTime;
            this.gyroscopeDataItems = gyroscopeDataItems;
            this.gyroscopeSensorType = gyroscopeSensorType;
        }
        public String toString() {
            return "GyroscopeData(gyroscopeStartTime=" + gyroscopeStartTime + ", gyroscopeEndTime=" + gyroscopeEndTime + ", gyroscopeDataItems=" + gyroscopeDataItems + ", gyroscopeSensorType=" + gyroscopeSensorType + ")";
        }

        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof GyroscopeData) {
                    GyroscopeData other = (GyroscopeData)obj;
                    // The item lists are compared with List.equals, so two batches match only when
                    // their items are equal and in the same order.
                    if (gyroscopeStartTime == other.gyroscopeStartTime && gyroscopeEndTime == other.gyroscopeEndTime && Intrinsics.areEqual(gyroscopeDataItems, other.gyroscopeDataItems) && gyroscopeSensorType == other.gyroscopeSensorType) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            long time = gyroscopeStartTime;
            // Folds the 64-bit time into 32 bits by XORing its high and low halves, like
            // Long.hashCode. The fields are then combined with the usual multiplier 31.
            int hash = (int)(time ^ time >>> 32);
            time = gyroscopeEndTime;
            hash = (hash * 31 + (int)(time ^ time >>> 32)) * 31;
            List items = gyroscopeDataItems;
            int itemsHash = 0;
            if (items != null) {
                itemsHash = items.hashCode();
            }

            return (hash + itemsHash) * 31 + gyroscopeSensorType;
        }
    }

    public static final class GyroscopeDataItem {
        private final List<Float> rotationMatrix;
        private final long gyroscopeMeasuredTime;

        /**
         * Other mask bits are ignored; with bit value 2 clear, the time passed in is kept
         * unchanged.
         */
        public GyroscopeDataItem(List<Float> rotationMatrix, long gyroscopeMeasuredTime, int defaultsMask) {
            // 掩码第 2 位表示使用当前时间
            if ((defaultsMask & 2) != 0) {
                gyroscopeMeasuredTime = System.currentTimeMillis();
            }
            Intrinsics.checkParameterIsNotNull(rotationMatrix, "rotationMatrix");
            this.rotationMatrix = rotationMatrix;
            this.gyroscopeMeasuredTime = gyroscopeMeasuredTime;
        }

        public String toString() {
            return "GyroscopeDataItem(rotationMatrix=" + rotationMatrix + ", gyroscopeMeasuredTime=" + gyroscopeMeasuredTime + ")";
        }


        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof GyroscopeDataItem) {
                    GyroscopeDataItem other = (GyroscopeDataItem)obj;
                    if (Intrinsics.areEqual(rotationMatrix, other.rotationMatrix) && gyroscopeMeasuredTime == other.gyroscopeMeasuredTime) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * Combines the matrix list hash and the folded time with multiplier 31, matching the two
         * fields that equals compares.
         */
        public int hashCode() {
            List matrix = rotationMatrix;
            int hash = 0;
            if (matrix != null) {
                hash = matrix.hashCode();
            }

            int partial = hash * 31;
            long time = gyroscopeMeasuredTime;
            return partial + (int)(time ^ time >>> 32);
        }


    }
}
