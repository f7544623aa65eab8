/*
 * Checked exception that carries a numeric status code; the one-argument constructor supplies an
 * empty Throwable as the cause, so that path never leaves the cause null.
 */
package com.cyvevex.digipass.sdk.utils.fingerprint;

public class FingerprintException extends Exception {
    private int code;

    public FingerprintException(int code) {
        this(code, new Throwable());
    }

    public FingerprintException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
