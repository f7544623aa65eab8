package com.d.a.a.a.b.e.accessibility;

import android.bluetooth.BluetoothAdapter;

final class BluetoothEnabledCheck extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final BluetoothEnabledCheck INSTANCE = new BluetoothEnabledCheck();

    /**
     * Returns false both when the device has no Bluetooth adapter and when the adapter is switched
     * off.
     */
    @Override
    public final Object invoke() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabled;
        if(defaultAdapter != null) {
            enabled = defaultAdapter.isEnabled();
        } else {
            enabled = false;
        }

        return Boolean.valueOf(enabled);
    }

    BluetoothEnabledCheck() {
        super(0);
    }
}
