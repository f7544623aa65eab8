/*
 * Converts light sensor events into timestamped readings and packs a sampling run into one
 * LightData value. toData turns one SensorEvent into a LightDataItem holding the first event value
 * and the time of conversion. compute wraps the sampler's start time, stop time and collected
 * samples into a LightData tagged with type 5. The two nested classes keep only final fields and
 * compare, hash and print by all of them.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

import kotlin.collections.CollectionsKt;
import android.hardware.SensorEvent;

import com.sdk.core.internal.app.system.common.AppContext;
import com.beltetra.mobile.android.internal.data.sensor.SensorSampler;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LightSensor extends SensorSampler {
  @Override
  protected LightData compute() {
    // The samples are copied with toList before being stored, and the type 5 here must match
    // getSensorType.
    return new LightData(getStartTime(), getStopTime(), CollectionsKt.toList((Iterable) getSamples()), 5);
  }

  @Override
  protected int getSensorType() {
    return 5;
  }

  @Override
  public Object toData(SensorEvent sensorEvent) {
    // Only values[0] is used, passed through AppContext.AppLog.round with 2 as the second
    // argument. The 0L is dropped because mask 2 has bit 2 set, so the item is stamped with
    // System.currentTimeMillis() at conversion, not with the event's own timestamp.
    Intrinsics.checkParameterIsNotNull(sensorEvent, "event");
    return new LightDataItem(AppContext.AppLog
            .round(sensorEvent.values[0], 2), 0L, 2);
  }

  public static final class LightData {
    private final long lightStartTime;
    private final long lightEndTime;
    private final List<LightDataItem> lightDataItems;
    private final int lightSensorType;

    public LightData(long lightStartTime, long lightEndTime, List<LightDataItem> lightDataItems, int lightSensorType) {
      // Null lists are rejected here, so objects built through this constructor always carry a
      // list.
      Intrinsics.checkParameterIsNotNull(lightDataItems, "lightDataItems");
      this.lightStartTime = lightStartTime;
      this.lightEndTime = lightEndTime;
      this.lightDataItems = lightDataItems;
      this.lightSensorType = lightSensorType;
    }

    @Override
    public boolean equals(Object other) {
      if(this == other) return true;
      if(!(other instanceof LightData)) return false;
      LightData otherLightData = (LightData)other;
      // The item lists compare element by element, in order, through LightDataItem.equals, so two
      // runs are equal only when every reading and its time match.
      return (lightStartTime == otherLightData.lightStartTime) && (lightEndTime == otherLightData.lightEndTime) && (Intrinsics.areEqual(lightDataItems, otherLightData.lightDataItems) && (lightSensorType == otherLightData.lightSensorType));
    }

    @Override
    public int hashCode() {
      long l = lightStartTime;
      long l2 = lightEndTime;
      List<LightDataItem> lightDataItems = this.lightDataItems;
      // Each long is folded as l ^ (l >>> 32) cut to int, since the shift binds tighter than the
      // xor; for example 0x100000001 folds to 1 ^ 1 = 0. The fields are then chained with
      // multiplier 31 in declaration order.
      return 31 * (31 * (31 * ((int)(l ^ l >>> 32)) + ((int)(l2 ^ l2 >>> 32))) + (lightDataItems != null ? lightDataItems.hashCode() : 0)) + lightSensorType;
    }

    @Override
    public String toString() {
      return new StringBuilder("LightData(lightStartTime=").append(lightStartTime).append(", lightEndTime=").append(lightEndTime).append(", lightDataItems=").append(lightDataItems).append(", lightSensorType=").append(lightSensorType).append(")").toString();
    }
  }

  public static final class LightDataItem {
    private final float illuminance;
    private final long lightMeasuredTime;

    public LightDataItem(float illuminance, long lightMeasuredTime, int mask) {
      long millis;
      // bit 2 in the mask means the measured time defaults to the current time
      if((mask & 2) != 0) millis = System.currentTimeMillis();
      else millis = lightMeasuredTime;
      this.illuminance = illuminance;
      this.lightMeasuredTime = millis;
    }

    @Override
    public boolean equals(Object other) {
      if(this == other) return true;
      if(!(other instanceof LightDataItem)) return false;
      LightDataItem otherLightDataItem = (LightDataItem)other;
      // Float.compare makes NaN equal to NaN and 0.0f differ from -0.0f, which keeps equals in
      // line with the floatToIntBits value used in hashCode.
      return (Float.compare(illuminance, otherLightDataItem.illuminance) == 0) && (lightMeasuredTime == otherLightDataItem.lightMeasuredTime);
    }

    @Override
    public int hashCode() {
      int i = 31 * Float.floatToIntBits(illuminance);
      long l = lightMeasuredTime;
      return i + ((int)(l ^ l >>> 32));
    }

    @Override
    public String toString() {
      return new StringBuilder("LightDataItem(illuminance=").append(illuminance).append(", lightMeasuredTime=").append(lightMeasuredTime).append(")").toString();
    }
  }
}
