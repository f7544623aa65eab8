package com.cyvevex.digipass.sdk.error;

import com.cyvevex.digipass.sdk.response.OtpEngine;

/**
 * An error carrying an additional array of bytes.
 */
public class BytesError extends DataError {
    /** Associated array of bytes */
    private byte[] key;

    /**
     * Creates a {@code BytesError} with the given error.
     * The error is the result.
     *
     * @param e the error
     */
    public BytesError(final int e) {
        super(e);
    }

    /**
     * Creates a {@code BytesError} with the given error and associated exception.
     * The error is the result.
     *
     * @param e the error
     * @param cause the cause of this error
     */
    public BytesError(final int e, final Throwable cause) {
        super(e, cause);
    }

    /**
     * Creates a {@code BytesError} with the given error, sub-error, associated data and data offset.
     * The error is the result and the sub-error is the cause of this error.
     *
     * @param e the error
     * @param sub the sub-error
     * @param data a byte array
     * @param offset the start of useful data in given array
     */
    public BytesError(final int e, final int sub, final byte[] data, final int offset) {
        // Data is copied by the parent constructor; the key starts null and is only set through
        // setKey.
        super(e, sub, data, offset);
    }

    /**
     * Returns a copy of the key associated with this error.
     *
     * @return the key associated with this error
     */
    public byte[] getKey() {
        // The returned array is a copy, so a caller changing it leaves the stored key untouched; a
        // null key stays null.
        return OtpEngine.ResponseCodes.copy(key);
    }

    /**
     * Sets the key associated with an error.
     *
     * @param key the key associated with an error
     */
    public void setKey(final byte[] key) {
        // Stores a copy, so later changes to the caller's array do not reach this error.
        this.key = OtpEngine.ResponseCodes.copy(key);
    }
}
