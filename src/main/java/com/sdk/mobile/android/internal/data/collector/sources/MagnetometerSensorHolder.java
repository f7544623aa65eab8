/*
 * Holds one MagnetometerSensor built when the class initializes, so every call to
 * INSTANCE.getMagnetometerSensor() hands back that same sensor object.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

public final class MagnetometerSensorHolder {
  private static final MagnetometerSensor magnetometerSensor;

  public final MagnetometerSensor getMagnetometerSensor() {
    return magnetometerSensor;
  }

  public static final MagnetometerSensorHolder INSTANCE = new MagnetometerSensorHolder();

  private MagnetometerSensorHolder() {

  }

  static {
    magnetometerSensor = new MagnetometerSensor();
  }
}
