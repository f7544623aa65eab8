/*
 * Holds one LightSensor created once when the class initializes, and INSTANCE.getLightSensor()
 * returns that same object on every call.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

public final class LightSensorHolder {
  private static final LightSensor lightSensor;

  public final LightSensor getLightSensor() {
    return lightSensor;
  }

  public static final LightSensorHolder INSTANCE = new LightSensorHolder();

  private LightSensorHolder() {

  }

  static {
    lightSensor = new LightSensor();
  }
}
