// Stand-in for the Samsung SDK's SsdkUnsupportedException (part of the device's Samsung Pass SDK, which no
// registry serves): thrown by Spass.initialize when the device has no Samsung Pass.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    /** The device is not a Samsung device, or has no Samsung Pass. */
    public static final int DEVICE_NOT_SUPPORTED = 1;

    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
