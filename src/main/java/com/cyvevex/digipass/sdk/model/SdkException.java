package com.cyvevex.digipass.sdk.model;

/**
 * Checked exception carrying an error code.
 */
public final class SdkException extends Exception {

    /**
     * This is set only in the constructor and has no setter, so it stays fixed after construction.
     */
    private int errorCode;

    /**
     * Creates the exception with the given error code.
     *
     * @param aError the error code
     */
    public SdkException(int aError) {
        errorCode = aError;
    }

    /**
     * @return the error code.
     */
    public final int getErrorCode() {
        // Returns the code given at construction. The exception carries no message text of its
        // own.
        return errorCode;
    }

}
