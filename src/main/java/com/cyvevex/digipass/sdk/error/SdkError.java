package com.cyvevex.digipass.sdk.error;

/**
 * Base class of the errors, holding an error code and an optional cause.
 */
public class SdkError {
    /** The error code */
    private int code;
    /** The cause of this error */
    private Throwable cause;

    /**
     * Creates a {@code SdkError} with the given code.
     * The code is the result.
     *
     * @param e the error code
     */
    public SdkError(final int e) {
        // The cause stays null with this constructor.
        this.code = e;
    }

    /**
     * Creates a {@code SdkError} with the given code and associated exception.
     * The code is the result.
     *
     * @param e the error code
     * @param cause the cause of this error
     */
    public SdkError(final int e, final Throwable cause) {
        this.code = e;
        // Null is accepted and leaves the error without a cause.
        this.cause = cause;
    }

    /**
     * Returns the code of this error.
     *
     * @return the code of this error
     */
    public int getCode() {
        return code;
    }
}
