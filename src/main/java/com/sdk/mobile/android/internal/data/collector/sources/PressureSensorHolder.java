/*
 * Keeps one PressureSensor created at class initialization, and INSTANCE.getPressureSensor()
 * returns that same object each time.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

public final class PressureSensorHolder {
  private static final PressureSensor pressureSensor;

  public final PressureSensor getPressureSensor() {
    return pressureSensor;
  }

  public static final PressureSensorHolder INSTANCE = new PressureSensorHolder();

  private PressureSensorHolder() {

  }

  static {
    pressureSensor = new PressureSensor();
  }
}
