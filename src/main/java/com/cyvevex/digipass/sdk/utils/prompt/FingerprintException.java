package com.cyvevex.digipass.sdk.utils.prompt;

/**
 * Exception thrown during fingerprint authentication operations.
 */
public class FingerprintException extends Exception {

    /** Error code associated with this exception */
    private int errorCode;

    /**
     * Creates a FingerprintException with the given error code.
     *
     * @param errorCode the error code
     */
    public FingerprintException(final int errorCode) {
        // No cause is recorded; getCause then returns null.
        this(errorCode, null);
    }

    /**
     * Creates a FingerprintException with the given error code and cause.
     *
     * @param errorCode the error code
     * @param cause the cause of this exception
     */
    public FingerprintException(final int errorCode, final Throwable cause) {
        super(cause);
        // The code is stored apart from the message and is the value callers compare against.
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
