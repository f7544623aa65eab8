/*
 * Converts pressure sensor events into timestamped readings and packs a sampling run into one
 * PressureData value. toData keeps the first event value along with the time of conversion.
 * compute combines the sampler's start and stop times and a copy of its samples under type 6, the
 * same value getSensorType returns. The nested classes compare, hash and print by all of their
 * final fields.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

import kotlin.collections.CollectionsKt;
import android.hardware.SensorEvent;

import com.sdk.core.internal.app.system.common.AppContext;
import com.beltetra.mobile.android.internal.data.sensor.SensorSampler;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PressureSensor extends SensorSampler {
  @Override
  protected PressureData compute() {
    return new PressureData(getStartTime(), getStopTime(), CollectionsKt.toList((Iterable) getSamples()), 6);
  }

  @Override
  protected int getSensorType() {
    return 6;
  }

  @Override
  public Object toData(SensorEvent sensorEvent) {
    Intrinsics.checkParameterIsNotNull(sensorEvent, "event");
    // values[0] goes through AppContext.AppLog.round with 2, and the other event values are
    // ignored. Because mask 2 & 2 is nonzero, the 0L is discarded and the item gets
    // System.currentTimeMillis() when built.
    return new PressureDataItem(AppContext.AppLog
            .round(sensorEvent.values[0], 2), 0L, 2);
  }

  public static final class PressureData {
    private final long pressureStartTime;
    private final long pressureEndTime;
    private final List<PressureDataItem> pressureDataItems;
    private final int pressureSensorType;

    public PressureData(long pressureStartTime, long pressureEndTime, List<PressureDataItem> pressureDataItems, int pressureSensorType) {
      // A null list is refused, so every PressureData from this constructor holds a list.
      Intrinsics.checkParameterIsNotNull(pressureDataItems, "pressureDataItems");
      this.pressureStartTime = pressureStartTime;
      this.pressureEndTime = pressureEndTime;
      this.pressureDataItems = pressureDataItems;
      this.pressureSensorType = pressureSensorType;
    }

    @Override
    public boolean equals(Object other) {
      if(this == other) return true;
      if(!(other instanceof PressureData)) return false;
      PressureData otherPressureData = (PressureData)other;
      // Item lists are compared in order with PressureDataItem.equals, so one differing reading or
      // time makes two runs unequal.
      return (pressureStartTime == otherPressureData.pressureStartTime) && (pressureEndTime == otherPressureData.pressureEndTime) && (Intrinsics.areEqual(pressureDataItems, otherPressureData.pressureDataItems) && (pressureSensorType == otherPressureData.pressureSensorType));
    }

    @Override
    public int hashCode() {
      long l = pressureStartTime;
      long l2 = pressureEndTime;
      List<PressureDataItem> pressureDataItems = this.pressureDataItems;
      // Each time is folded as l ^ (l >>> 32) cut to int; for example 0x500000005 gives 5 ^ 5 = 0.
      // The fields then chain with multiplier 31 in declaration order.
      return 31 * (31 * (31 * ((int)(l ^ l >>> 32)) + ((int)(l2 ^ l2 >>> 32))) + (pressureDataItems != null ? pressureDataItems.hashCode() : 0)) + pressureSensorType;
    }

    @Override
    public String toString() {
      return new StringBuilder("PressureData(pressureStartTime=").append(pressureStartTime).append(", pressureEndTime=").append(pressureEndTime).append(", pressureDataItems=").append(pressureDataItems).append(", pressureSensorType=").append(pressureSensorType).append(")").toString();
    }
  }

  public static final class PressureDataItem {
    private final float pressure;
    private final long pressureMeasuredTime;

    public PressureDataItem(float pressure, long pressureMeasuredTime, int mask) {
      long millis;
      // bit 2 in the mask means the measured time defaults to the current time
      if((mask & 2) != 0) millis = System.currentTimeMillis();
      else millis = pressureMeasuredTime;
      this.pressure = pressure;
      this.pressureMeasuredTime = millis;
    }

    @Override
    public boolean equals(Object other) {
      if(this == other) return true;
      if(!(other instanceof PressureDataItem)) return false;
      PressureDataItem otherPressureDataItem = (PressureDataItem)other;
      // Float.compare treats NaN as equal to itself and 0.0f as distinct from -0.0f, matching the
      // floatToIntBits hash.
      return (Float.compare(pressure, otherPressureDataItem.pressure) == 0) && (pressureMeasuredTime == otherPressureDataItem.pressureMeasuredTime);
    }

    @Override
    public int hashCode() {
      int i = 31 * Float.floatToIntBits(pressure);
      long l = pressureMeasuredTime;
      return i + ((int)(l ^ l >>> 32));
    }

    @Override
    public String toString() {
      return new StringBuilder("PressureDataItem(pressure=").append(pressure).append(", pressureMeasuredTime=").append(pressureMeasuredTime).append(")").toString();
    }
  }
}
