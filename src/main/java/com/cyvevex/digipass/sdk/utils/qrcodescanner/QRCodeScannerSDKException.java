/*
 * Reports a QR code scanner failure as a checked exception that carries a numeric error code.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * Error of the QR code scanner, returned to the caller in the "output_exception" extra.
 * <p>
 * Codes: -4500 internal error, -4502 camera permission not granted, -4503 camera not available,
 * -4504 unsupported code type.
 */
public class QRCodeScannerSDKException extends Exception {

    /** Error code associated with this exception */
    private final int errorCode;

    /**
     * Creates a QRCodeScannerSDKException with the given error code.
     *
     * @param errorCode the error code
     */
    public QRCodeScannerSDKException(final int errorCode) {
        // The code is also put into the message, so -4503 gives "QR code scanner error -4503".
        super("QR code scanner error " + errorCode);
        this.errorCode = errorCode;
    }

    /**
     * Returns the error code associated with this exception.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }
}
