/*
 * Converts magnetic field sensor events into three-axis readings and groups one sampling run into
 * a MagnetometerData value. toData builds a MagnetometerDataItem from the first three event
 * values, stamped with the time of conversion. compute packs the sampler's start and stop times
 * with a copy of the collected samples under type 2. The nested classes hold only final fields and
 * compare, hash and print by all of them.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

import kotlin.collections.CollectionsKt;
import android.hardware.SensorEvent;

import com.sdk.core.internal.app.system.common.AppContext;
import com.beltetra.mobile.android.internal.data.sensor.SensorSampler;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MagnetometerSensor extends SensorSampler {
  @Override
  protected MagnetometerData compute() {
    // The type 2 passed here must stay equal to getSensorType. toList gives a new list, so samples
    // gathered later do not alter this result.
    return new MagnetometerData(getStartTime(), getStopTime(), CollectionsKt.toList((Iterable) getSamples()), 2);
  }

  @Override
  protected int getSensorType() {
    return 2;
  }

  @Override
  public Object toData(SensorEvent sensorEvent) {
    Intrinsics.checkParameterIsNotNull(sensorEvent, "event");
    // Reads values[0], values[1] and values[2] as X, Y and Z, each passed through
    // AppContext.AppLog.round with 2. Mask 8 has bit 8 set (8 & 8 = 8), so the 0L time is replaced
    // by System.currentTimeMillis().
    return new MagnetometerDataItem(AppContext.AppLog
            .round(sensorEvent.values[0], 2), AppContext.AppLog
            .round(sensorEvent.values[1], 2), AppContext.AppLog
            .round(sensorEvent.values[2], 2), 0L, 8);
  }

  public static final class MagnetometerData {
    private final long magnetometerStartTime;
    private final long magnetometerEndTime;
    private final List<MagnetometerDataItem> magnetometerDataItems;
    private final int magnetometerSensorType;

    public MagnetometerData(long magnetometerStartTime, long magnetometerEndTime, List<MagnetometerDataItem> magnetometerDataItems, int magnetometerSensorType) {
      // Null lists are rejected, so a MagnetometerData built here always holds a list.
      Intrinsics.checkParameterIsNotNull(magnetometerDataItems, "magnetometerDataItems");
      this.magnetometerStartTime = magnetometerStartTime;
      this.magnetometerEndTime = magnetometerEndTime;
      this.magnetometerDataItems = magnetometerDataItems;
      this.magnetometerSensorType = magnetometerSensorType;
    }

    @Override
    public boolean equals(Object other) {
      if(this == other) return true;
      if(!(other instanceof MagnetometerData)) return false;
      MagnetometerData otherMagnetometerData = (MagnetometerData)other;
      // Runs are equal only if both times, the type and every item in the same order match.
      return (magnetometerStartTime == otherMagnetometerData.magnetometerStartTime) && (magnetometerEndTime == otherMagnetometerData.magnetometerEndTime) && (Intrinsics.areEqual(magnetometerDataItems, otherMagnetometerData.magnetometerDataItems) && (magnetometerSensorType == otherMagnetometerData.magnetometerSensorType));
    }

    @Override
    public int hashCode() {
      long l = magnetometerStartTime;
      long l2 = magnetometerEndTime;
      List<MagnetometerDataItem> magnetometerDataItems = this.magnetometerDataItems;
      // Longs fold to int as l ^ (l >>> 32); a start time of 0x200000003 folds to 2 ^ 3 = 1. The
      // parts are chained with 31 in this order: start, end, list hash, and then type added last.
      return 31 * (31 * (31 * ((int)(l ^ l >>> 32)) + ((int)(l2 ^ l2 >>> 32))) + (magnetometerDataItems != null ? magnetometerDataItems.hashCode() : 0)) + magnetometerSensorType;
    }

    @Override
    public String toString() {
      return new StringBuilder("MagnetometerData(magnetometerStartTime=").append(magnetometerStartTime).append(", magnetometerEndTime=").append(magnetometerEndTime).append(", magnetometerDataItems=").append(magnetometerDataItems).append(", magnetometerSensorType=").append(magnetometerSensorType).append(")").toString();
    }
  }

  public static final class MagnetometerDataItem {
    private final float magneticFieldX;
    private final float magneticFieldY;
    private final float magneticFieldZ;
    private final long magnetometerMeasuredTime;

    public MagnetometerDataItem(float magneticFieldX, float magneticFieldY, float magneticFieldZ, long magnetometerMeasuredTime, int mask) {
      long millis;
      // bit 8 in the mask means the measured time defaults to the current time
      if((mask & 8) != 0) millis = System.currentTimeMillis();
      else millis = magnetometerMeasuredTime;
      this.magneticFieldX = magneticFieldX;
      this.magneticFieldY = magneticFieldY;
      this.magneticFieldZ = magneticFieldZ;
      this.magnetometerMeasuredTime = millis;
    }

    @Override
    public boolean equals(Object other) {
      if(this == other) return true;
      if(!(other instanceof MagnetometerDataItem)) return false;
      MagnetometerDataItem otherMagnetometerDataItem = (MagnetometerDataItem)other;
      // Float.compare on each axis counts NaN as equal to NaN and 0.0f as unequal to -0.0f, in
      // step with the floatToIntBits values in hashCode.
      return (Float.compare(magneticFieldX, otherMagnetometerDataItem.magneticFieldX) == 0) && (Float.compare(magneticFieldY, otherMagnetometerDataItem.magneticFieldY) == 0) && (Float.compare(magneticFieldZ, otherMagnetometerDataItem.magneticFieldZ) == 0) && (magnetometerMeasuredTime == otherMagnetometerDataItem.magnetometerMeasuredTime);
    }

    @Override
    public int hashCode() {
      // The axes combine as 31*(31*(31*x + y) + z) over their float bits, and the folded time is
      // added without a further multiply.
      int i = 31 * (31 * (31 * Float.floatToIntBits(magneticFieldX) + Float.floatToIntBits(magneticFieldY)) + Float.floatToIntBits(magneticFieldZ));
      long l = magnetometerMeasuredTime;
      return i + ((int)(l ^ l >>> 32));
    }

    @Override
    public String toString() {
      return new StringBuilder("MagnetometerDataItem(magneticFieldX=").append(magneticFieldX).append(", magneticFieldY=").append(magneticFieldY).append(", magneticFieldZ=").append(magneticFieldZ).append(", magnetometerMeasuredTime=").append(magnetometerMeasuredTime).append(")").toString();
    }
  }
}
