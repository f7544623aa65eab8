/*
 * Both constructors keep the array reference as given, without copying it, so changing the array
 * returned by getData changes what the result holds.
 */
package com.cyvevex.digipass.sdk.utils.crypto;

/**
 * Result of a crypto operation: a return code, where 0 means success, and the output bytes.
 */
public class CryptoResult {

    private final int code;

    private final byte[] data;

    /**
     * A result with no output, used for failures.
     */
    public CryptoResult(int code) {
        this(code, null);
    }

    public CryptoResult(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    /**
     * The output bytes, or null when the operation failed.
     */
    public byte[] getData() {
        return data;
    }
}
