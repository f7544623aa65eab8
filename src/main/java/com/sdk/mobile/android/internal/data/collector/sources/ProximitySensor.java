/*
 * Converts proximity sensor events into timestamped readings and packs a sampling run into one
 * ProximityData value. toData turns a SensorEvent into a ProximityDataItem holding the first event
 * value and the conversion time. compute wraps the sampler's start and stop times with a copy of
 * its samples under type 8. The nested value classes compare, hash and print by all their final
 * fields.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

import kotlin.collections.CollectionsKt;
import android.hardware.SensorEvent;

import com.sdk.core.internal.app.system.common.AppContext;
import com.beltetra.mobile.android.internal.data.sensor.SensorSampler;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProximitySensor extends SensorSampler {
  @Override
  protected ProximityData compute() {
    // The 8 here must match getSensorType. toList makes a separate list, so later samples do not
    // show up in this result.
    return new ProximityData(getStartTime(), getStopTime(), CollectionsKt.toList((Iterable) getSamples()), 8);
  }

  @Override
  protected int getSensorType() {
    return 8;
  }

  @Override
  public Object toData(SensorEvent sensorEvent) {
    Intrinsics.checkParameterIsNotNull(sensorEvent, "event");
    // Only values[0] is read, through AppContext.AppLog.round with 2. With mask 2 the bit test (2
    // & 2) != 0 holds, so the 0L is replaced by System.currentTimeMillis() at conversion.
    return new ProximityDataItem(AppContext.AppLog
            .round(sensorEvent.values[0], 2), 0L, 2);
  }

  public static final class ProximityData {
    private final long proximityStartTime;
    private final long proximityEndTime;
    private final List<ProximityDataItem> proximityDataItems;
    private final int proximitySensorType;

    public ProximityData(long proximityStartTime, long proximityEndTime, List<ProximityDataItem> proximityDataItems, int proximitySensorType) {
      // Null lists are rejected, so a ProximityData built here always has a list.
      Intrinsics.checkParameterIsNotNull(proximityDataItems, "proximityDataItems");
      this.proximityStartTime = proximityStartTime;
      this.proximityEndTime = proximityEndTime;
      this.proximityDataItems = proximityDataItems;
      this.proximitySensorType = proximitySensorType;
    }

    @Override
    public boolean equals(Object other) {
      if(this == other) return true;
      if(!(other instanceof ProximityData)) return false;
      ProximityData otherProximityData = (ProximityData)other;
      // Equal runs need matching start, end and type, plus the same items in the same order.
      return (proximityStartTime == otherProximityData.proximityStartTime) && (proximityEndTime == otherProximityData.proximityEndTime) && (Intrinsics.areEqual(proximityDataItems, otherProximityData.proximityDataItems) && (proximitySensorType == otherProximityData.proximitySensorType));
    }

    @Override
    public int hashCode() {
      long l = proximityStartTime;
      long l2 = proximityEndTime;
      List<ProximityDataItem> proximityDataItems = this.proximityDataItems;
      // Longs fold into int as l ^ (l >>> 32); for example 0x100000000 folds to 1 ^ 0 = 1. The
      // four parts are then chained with multiplier 31.
      return 31 * (31 * (31 * ((int)(l ^ l >>> 32)) + ((int)(l2 ^ l2 >>> 32))) + (proximityDataItems != null ? proximityDataItems.hashCode() : 0)) + proximitySensorType;
    }

    @Override
    public String toString() {
      return new StringBuilder("ProximityData(proximityStartTime=").append(proximityStartTime).append(", proximityEndTime=").append(proximityEndTime).append(", proximityDataItems=").append(proximityDataItems).append(", proximitySensorType=").append(proximitySensorType).append(")").toString();
    }
  }

  public static final class ProximityDataItem {
    private final float proximity;
    private final long proximityMeasuredTime;

    public ProximityDataItem(float proximity, long proximityMeasuredTime, int mask) {
      long millis;
      // bit 2 in the mask means the measured time defaults to the current time
      if((mask & 2) != 0) millis = System.currentTimeMillis();
      else millis = proximityMeasuredTime;
      this.proximity = proximity;
      this.proximityMeasuredTime = millis;
    }

    @Override
    public boolean equals(Object other) {
      if(this == other) return true;
      if(!(other instanceof ProximityDataItem)) return false;
      ProximityDataItem otherProximityDataItem = (ProximityDataItem)other;
      // Float.compare counts NaN equal to NaN and 0.0f unequal to -0.0f, agreeing with
      // floatToIntBits in hashCode.
      return (Float.compare(proximity, otherProximityDataItem.proximity) == 0) && (proximityMeasuredTime == otherProximityDataItem.proximityMeasuredTime);
    }

    @Override
    public int hashCode() {
      int i = 31 * Float.floatToIntBits(proximity);
      long l = proximityMeasuredTime;
      return i + ((int)(l ^ l >>> 32));
    }

    @Override
    public String toString() {
      return new StringBuilder("ProximityDataItem(proximity=").append(proximity).append(", proximityMeasuredTime=").append(proximityMeasuredTime).append(")").toString();
    }
  }
}
