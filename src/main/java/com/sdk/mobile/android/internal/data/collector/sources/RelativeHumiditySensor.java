/*
 * Converts relative humidity sensor events into timestamped readings and bundles a sampling run
 * into one RelativeHumidityData value. toData keeps the first event value along with the time of
 * conversion. compute joins the sampler's start and stop times and a copy of its samples under
 * type 12. Both nested classes carry only final fields and compare, hash and print by all of them.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

import kotlin.collections.CollectionsKt;
import android.hardware.SensorEvent;

import com.sdk.core.internal.app.system.common.AppContext;
import com.beltetra.mobile.android.internal.data.sensor.SensorSampler;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RelativeHumiditySensor extends SensorSampler {
  @Override
  protected RelativeHumidityData compute() {
    // Type 12 here must agree with getSensorType. toList copies the samples, so the result does
    // not change as sampling goes on.
    return new RelativeHumidityData(getStartTime(), getStopTime(), CollectionsKt.toList((Iterable) getSamples()), 12);
  }

  @Override
  protected int getSensorType() {
    return 12;
  }

  @Override
  public Object toData(SensorEvent sensorEvent) {
    Intrinsics.checkParameterIsNotNull(sensorEvent, "event");
    // Only values[0] is read, passed through AppContext.AppLog.round with 2. Mask 2 sets bit 2, so
    // the 0L time is ignored and System.currentTimeMillis() at conversion is stored instead; the
    // event's own timestamp is not used.
    return new RelativeHumidityDataItem(AppContext.AppLog
            .round(sensorEvent.values[0], 2), 0L, 2);
  }

  public static final class RelativeHumidityData {
    private final long relativeHumidityStartTime;
    private final long relativeHumidityEndTime;
    private final List<RelativeHumidityDataItem> relativeHumidityDataItems;
    private final int relativeHumiditySensorType;

    public RelativeHumidityData(long relativeHumidityStartTime, long relativeHumidityEndTime, List<RelativeHumidityDataItem> relativeHumidityDataItems, int relativeHumiditySensorType) {
      // A null list is rejected, so every RelativeHumidityData from here holds a list.
      Intrinsics.checkParameterIsNotNull(relativeHumidityDataItems, "relativeHumidityDataItems");
      this.relativeHumidityStartTime = relativeHumidityStartTime;
      this.relativeHumidityEndTime = relativeHumidityEndTime;
      this.relativeHumidityDataItems = relativeHumidityDataItems;
      this.relativeHumiditySensorType = relativeHumiditySensorType;
    }

    @Override
    public boolean equals(Object other) {
      if(this == other) return true;
      if(!(other instanceof RelativeHumidityData)) return false;
      RelativeHumidityData otherRelativeHumidityData = (RelativeHumidityData)other;
      // Two runs are equal only when both times, the type and each item in order match.
      return (relativeHumidityStartTime == otherRelativeHumidityData.relativeHumidityStartTime) && (relativeHumidityEndTime == otherRelativeHumidityData.relativeHumidityEndTime) && (Intrinsics.areEqual(relativeHumidityDataItems, otherRelativeHumidityData.relativeHumidityDataItems) && (relativeHumiditySensorType == otherRelativeHumidityData.relativeHumiditySensorType));
    }

    @Override
    public int hashCode() {
      long l = relativeHumidityStartTime;
      long l2 = relativeHumidityEndTime;
      List<RelativeHumidityDataItem> relativeHumidityDataItems = this.relativeHumidityDataItems;
      // Each long folds as l ^ (l >>> 32) cut to int; for example 0x300000003 gives 3 ^ 3 = 0. The
      // parts chain as 31*(31*(31*start + end) + list) + type.
      return 31 * (31 * (31 * ((int)(l ^ l >>> 32)) + ((int)(l2 ^ l2 >>> 32))) + (relativeHumidityDataItems != null ? relativeHumidityDataItems.hashCode() : 0)) + relativeHumiditySensorType;
    }

    @Override
    public String toString() {
      return new StringBuilder("RelativeHumidityData(relativeHumidityStartTime=").append(relativeHumidityStartTime).append(", relativeHumidityEndTime=").append(relativeHumidityEndTime).append(", relativeHumidityDataItems=").append(relativeHumidityDataItems).append(", relativeHumiditySensorType=").append(relativeHumiditySensorType).append(")").toString();
    }
  }

  public static final class RelativeHumidityDataItem {
    private final float relativeHumidity;
    private final long relativeHumidityMeasuredTime;

    public RelativeHumidityDataItem(float relativeHumidity, long relativeHumidityMeasuredTime, int mask) {
      long millis;
      // bit 2 in the mask means the measured time defaults to the current time
      if((mask & 2) != 0) millis = System.currentTimeMillis();
      else millis = relativeHumidityMeasuredTime;
      this.relativeHumidity = relativeHumidity;
      this.relativeHumidityMeasuredTime = millis;
    }

    @Override
    public boolean equals(Object other) {
      if(this == other) return true;
      if(!(other instanceof RelativeHumidityDataItem)) return false;
      RelativeHumidityDataItem otherRelativeHumidityDataItem = (RelativeHumidityDataItem)other;
      // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, consistent with
      // the floatToIntBits bits hashed below.
      return (Float.compare(relativeHumidity, otherRelativeHumidityDataItem.relativeHumidity) == 0) && (relativeHumidityMeasuredTime == otherRelativeHumidityDataItem.relativeHumidityMeasuredTime);
    }

    @Override
    public int hashCode() {
      // The hash is 31 times the float bits plus the folded time; for example, a time of
      // 0x100000002 adds 1 ^ 2 = 3.
      int i = 31 * Float.floatToIntBits(relativeHumidity);
      long l = relativeHumidityMeasuredTime;
      return i + ((int)(l ^ l >>> 32));
    }

    @Override
    public String toString() {
      return new StringBuilder("RelativeHumidityDataItem(relativeHumidity=").append(relativeHumidity).append(", relativeHumidityMeasuredTime=").append(relativeHumidityMeasuredTime).append(")").toString();
    }
  }
}
