package com.cyvevex.digipass.sdk.error;

import com.cyvevex.digipass.sdk.response.OtpEngine;

/**
 * An error carrying an additional array of bytes.
 */
public class KeyError extends DataError {
    /** The nonce associated to this error */
    private byte[] nonce;

    /**
     * Creates a {@code KeyError} with the given error.
     * The error is the result.
     *
     * @param e the error
     */
    public KeyError(final int e) {
        super(e);
    }

    /**
     * Creates a {@code KeyError} with the given error and associated exception.
     * The error is the result.
     *
     * @param e the error
     * @param cause the cause of this error
     */
    public KeyError(final int e, final Throwable cause) {
        super(e, cause);
    }

    /**
     * Creates a {@code KeyError} with the given error, sub-error, associated data and data offset.
     * The error is the result and the sub-error is the cause of this error.
     *
     * @param e the error
     * @param sub the sub-error
     * @param data a byte array
     * @param offset the start of useful data in given array
     * @param nonce the nonce
     */
    public KeyError(final int e, final int sub, final byte[] data, final int offset,
                    final byte[] nonce) {
        // Data and offset are handled by the parent constructor, which copies the data.
        super(e, sub, data, offset);
        // Copied so later changes to the caller's nonce do not reach this error.
        this.nonce = OtpEngine.ResponseCodes.copy(nonce);
    }

    /**
     * Returns a copy of the nonce associated to this error.
     *
     * @return the nonce associated to this error
     */
    public byte[] getNonce() {
        // Returns a copy, so the stored nonce cannot be changed through the result.
        return OtpEngine.ResponseCodes.copy(nonce);
    }
}
