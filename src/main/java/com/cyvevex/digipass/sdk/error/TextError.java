package com.cyvevex.digipass.sdk.error;

/**
 * An error carrying an additional text.
 */
public class TextError extends DataError {
    /** The associated text */
    private String text;

    /**
     * Creates a {@code TextError} with the given error.
     * The error is the result.
     *
     * @param e the error
     */
    public TextError(final int e) {
        super(e);
    }

    /**
     * Creates a {@code TextError} with the given error and associated exception.
     * The error is the result.
     *
     * @param e the error
     * @param cause the cause of this error
     */
    public TextError(final int e, final Throwable cause) {
        super(e, cause);
    }

    /**
     * Creates a {@code TextError} with the given error, sub-error, associated data and data offset.
     * The error is the result and the sub-error is the cause of this error.
     *
     * @param e the error
     * @param sub the sub-error
     * @param data a byte array
     * @param offset the start of useful data in given array
     * @param text the associated text
     */
    public TextError(final int e, final int sub, final byte[] data, final int offset,
                     final String text) {
        // Data is copied and offset stored by the parent; only the text is kept here.
        super(e, sub, data, offset);
        // Stored as given; null is kept and returned by getText.
        this.text = text;
    }

    /**
     * Returns the associated text.
     *
     * @return the associated text
     */
    public String getText() {
        return text;
    }
}
