package com.sdk.device.profile.core.api;

/**
 * Marks the collectors that check the device's integrity (root, hooks).
 */
public interface SecurityCheck {
}
