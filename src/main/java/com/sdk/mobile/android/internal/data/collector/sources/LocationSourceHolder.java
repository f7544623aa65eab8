/*
 * Keeps a single LocationTracker built during class initialization, and every getLocationSource()
 * call through INSTANCE returns that same tracker.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

public final class LocationSourceHolder {
  private static final LocationTracker locationSource;

  public final LocationTracker getLocationSource() {
    return locationSource;
  }

  public static final LocationSourceHolder INSTANCE = new LocationSourceHolder();

  private LocationSourceHolder() {

  }

  static {
    locationSource = new LocationTracker();
  }
}
