/*
 * One-argument callback that casts its argument to ErrorResponse and records it on the
 * LocationTracker given at construction through addError. A null argument is rejected, and an
 * argument of any other type fails the cast.
 */
package com.sdk.mobile.android.internal.data.collector.sources;

import com.d.a.a.a.b.message.ErrorResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LocationReceiverAction extends Lambda implements Function1 {
  final LocationTracker locationTracker;

  @Override
  public Object invoke(Object result) {
    forwardReceiver((ErrorResponse) result);
    return Unit.INSTANCE;
  }

  public final void forwardReceiver(ErrorResponse forwardReceiver) {
    Intrinsics.checkParameterIsNotNull(forwardReceiver, "$receiver");
    locationTracker.addError(forwardReceiver);
  }

  LocationReceiverAction(LocationTracker locationTracker) {
    super(1);
    this.locationTracker = locationTracker;
  }
}
