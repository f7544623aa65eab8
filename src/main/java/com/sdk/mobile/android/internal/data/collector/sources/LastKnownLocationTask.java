package com.sdk.mobile.android.internal.data.collector.sources;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument task that refreshes the tracker's stored fixes and returns Unit.
 */
final class LastKnownLocationTask extends Lambda implements Function0 {
  final LocationTracker locationTracker;

  @Override
  public Object invoke() {
    updateLastKnownLocation();
    return Unit.INSTANCE;
  }

  // refreshes the stored GPS and network locations from the last known fixes
  public final void updateLastKnownLocation() {
    // Each provider's last known fix is weighed against the stored one by selectBetterLocation, and its
    // result replaces the stored value. GPS is refreshed before network.
    LocationTracker locationTracker = this.locationTracker;
    locationTracker.setGpsLocation(locationTracker.selectBetterLocation(locationTracker.getLocationManager().getLastKnownLocation("gps"), this.locationTracker.getGpsLocation()));
    locationTracker = this.locationTracker;
    locationTracker.setNetworkLocation(locationTracker.selectBetterLocation(locationTracker.getLocationManager().getLastKnownLocation("network"), this.locationTracker.getNetworkLocation()));
  }

  LastKnownLocationTask(LocationTracker locationTracker) {
    super(0);
    this.locationTracker = locationTracker;
  }
}
