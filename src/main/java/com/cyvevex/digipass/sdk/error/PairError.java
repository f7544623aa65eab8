package com.cyvevex.digipass.sdk.error;

/**
 * An error carrying two additional texts.
 */
public class PairError extends DataError {
    /** The first text */
    private String first;
    /** The second text */
    private String second;

    /**
     * Creates a {@code PairError} with the given error.
     * The error is the result.
     *
     * @param e the error
     */
    public PairError(final int e) {
        super(e);
    }

    /**
     * Creates a {@code PairError} with the given error and associated exception.
     * The error is the result.
     *
     * @param e the error
     * @param cause the cause of this error
     */
    public PairError(final int e, final Throwable cause) {
        super(e, cause);
    }

    /**
     * Creates a {@code PairError} with the given error, sub-error, associated data and data offset.
     * The error is the result and the sub-error is the cause of this error.
     *
     * @param e the error
     * @param sub the sub-error
     * @param data a byte array
     * @param offset the start of useful data in given array
     * @param first the first text
     * @param second the second text
     */
    public PairError(final int e, final int sub, final byte[] data, final int offset,
                     final String first, final String second) {
        // Data is copied and offset stored by the parent before the two texts are kept.
        super(e, sub, data, offset);
        this.first = first;
        // Both texts may be null; no check is made on either.
        this.second = second;
    }

    /**
     * Returns the first text.
     *
     * @return the first text
     */
    public String getFirst() {
        return first;
    }
}
