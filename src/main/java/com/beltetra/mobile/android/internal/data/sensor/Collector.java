/*
 * Adds a start taking any number of arguments and a stop to AccessibilityDataProvider, leaving
 * both abstract.
 */
package com.beltetra.mobile.android.internal.data.sensor;

import com.sdk.mobile.android.internal.data.scan.AccessibilityDataProvider;

public abstract class Collector<T> extends AccessibilityDataProvider<T> {
    public abstract void start(Object... args);
    public abstract void stop();
}
