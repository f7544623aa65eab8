package com.cyvevex.digipass.sdk.error;

import com.cyvevex.digipass.sdk.response.OtpEngine;

/**
 * An error associated with a sub-error and an array of bytes.
 */
public class DataError extends SdkError {

    /** The sub-error code */
    private int subcode;
    /** The associated data */
    private byte[] data;
    /** The index of the start of useful bytes in the associated data array */
    private int offset;

    /**
     * Creates a {@code DataError} with the given error.
     * The error is the result.
     *
     * @param e the error code
     */
    public DataError(final int e) {
        super(e);
    }

    /**
     * Creates a {@code DataError} with the given error and associated cause.
     * The error is the result.
     *
     * @param e the error
     * @param cause the cause of this error
     */
    public DataError(final int e, final Throwable cause) {
        super(e, cause);
    }

    /**
     * Creates a {@code DataError} with the given error, sub-error and associated data.
     * The error is the result and the sub-error is the cause of this error.
     *
     * @param e the error
     * @param sub the sub-error
     * @param data the array of bytes
     */
    public DataError(final int e, final int sub, final byte[] data) {
        // Offset 0 means the useful data starts at the first byte of the copy.
        this(e, sub, data, 0);
    }

    /**
     * Creates a {@code DataError} with the given error, sub-error, associated data and data offset.
     * The error is the result and the sub-error is the cause of this error.
     *
     * @param e the error
     * @param sub the sub-error
     * @param data a byte array
     * @param offset the start of useful data in given array
     */
    public DataError(final int e, final int sub, final byte[] data, final int offset) {
        super(e);
        this.subcode = sub;
        // Copied so later changes to the caller's array do not reach the stored data.
        this.data = OtpEngine.ResponseCodes.copy(data);
        // Not checked against the data length; a caller must keep it inside the array before using
        // it as an index.
        this.offset = offset;
    }

    /**
     * Returns a copy of the data associated to this error.
     *
     * @return the data associated to this error
     */
    public byte[] getData() {
        // Each call returns a fresh copy, so offset applies to the returned array's indexes.
        return OtpEngine.ResponseCodes.copy(data);
    }

    /**
     * Returns the start of useful data in the array returned by {@link #getData()}.
     *
     * @return the index of the start of useful data in the array returned by {@link #getData()}
     */
    public int getOffset() {
        return offset;
    }
}
