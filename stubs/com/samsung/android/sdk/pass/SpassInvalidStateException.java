// Stand-in for the Samsung Pass SDK's SpassInvalidStateException (the device's SDK, which no registry serves):
// thrown by SpassFingerprint.startIdentify while the device refuses to identify.
package com.samsung.android.sdk.pass;

public class SpassInvalidStateException extends IllegalStateException {

    /** Identification is locked out after too many failed reads. */
    public static final int STATUS_OPERATION_DENIED = 1;

    private final int type;

    public SpassInvalidStateException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
