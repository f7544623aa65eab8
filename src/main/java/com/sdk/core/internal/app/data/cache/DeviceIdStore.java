/*
 * Stores one string under one key in a dedicated preferences file. Every call looks the file up
 * again through the context held by ServiceLocator.
 */
package com.sdk.core.internal.app.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.core.internal.app.system.common.ServiceLocator;

/**
 * Keeps the device id that the SDK generated, in its own private preferences.
 */
public final class DeviceIdStore {
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceIdStore() {
    }

    public static String read() {
        // Null until write has run.
        return preferences().getString(KEY_DEVICE_ID, null);
    }

    public static void write(String deviceId) {
        // commit writes synchronously, so a read right after it sees the new value.
        preferences().edit().putString(KEY_DEVICE_ID, deviceId).commit();
    }

    private static SharedPreferences preferences() {
        return ServiceLocator.INSTANCE.getServices().getContext().getSharedPreferences("device_id_store", Context.MODE_PRIVATE);
    }
}
