/*
 * Holds a return code, such as -4299 from CryptoEngine.cipher, and exposes it through getCode.
 */
package com.cyvevex.digipass.sdk.utils.crypto;

/**
 * Checked exception carrying the return code of a failed crypto operation.
 */
public class CryptoException extends Exception {

    private final int code;

    public CryptoException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
