// Stand-in for the Samsung Pass SDK's Spass (the device's SDK, which no registry serves). It stands for the
// device: Samsung Pass is absent, as on any other device, unless a run says it is present (setDevicePresent).
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    /** Feature id of the fingerprint sensor. */
    public static final int DEVICE_FINGERPRINT = 0;

    private static boolean devicePresent = false;

    private boolean initialized = false;

    /**
     * Says whether the device of this run has Samsung Pass with a registered finger.
     */
    public static void setDevicePresent(boolean present) {
        devicePresent = present;
        SpassFingerprint.resetDevice();
    }

    static boolean isDevicePresent() {
        return devicePresent;
    }

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!devicePresent) {
            throw new SsdkUnsupportedException("Samsung Pass is not supported on this device",
                    SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
        }
        initialized = true;
    }

    public boolean isFeatureEnabled(int type) {
        if (!initialized) {
            throw new IllegalStateException("Spass is not initialized");
        }
        // Only the type decides here, while the Samsung SDK asks the device which features it has.
        return type == DEVICE_FINGERPRINT;
    }
}
