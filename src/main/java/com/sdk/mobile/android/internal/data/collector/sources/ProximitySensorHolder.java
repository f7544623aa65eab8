/*
 * Holds a single ProximitySensor made at class initialization, and INSTANCE.getProximitySensor()
 * returns that same object each time.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

public final class ProximitySensorHolder {
  private static final ProximitySensor proximitySensor;

  public final ProximitySensor getProximitySensor() {
    return proximitySensor;
  }

  public static final ProximitySensorHolder INSTANCE = new ProximitySensorHolder();

  private ProximitySensorHolder() {

  }

  static {
    proximitySensor = new ProximitySensor();
  }
}
