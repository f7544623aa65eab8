/*
 * Keeps one RelativeHumiditySensor built while the class initializes, and every call to
 * INSTANCE.getRelativeHumiditySensor() returns that same object rather than a new sensor.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

public final class RelativeHumiditySensorHolder {
  private static final RelativeHumiditySensor relativeHumiditySensor;

  public final RelativeHumiditySensor getRelativeHumiditySensor() {
    return relativeHumiditySensor;
  }

  public static final RelativeHumiditySensorHolder INSTANCE = new RelativeHumiditySensorHolder();

  private RelativeHumiditySensorHolder() {

  }

  static {
    relativeHumiditySensor = new RelativeHumiditySensor();
  }
}
