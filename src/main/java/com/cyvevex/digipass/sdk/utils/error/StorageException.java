package com.cyvevex.digipass.sdk.utils.error;

public class StorageException extends RuntimeException {

    private final int code;

    public StorageException(int code) {
        // A null cause is passed, so getCause is null for this constructor.
        this(code, null);
    }

    public StorageException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    /**
     * Return the corresponding status code reporting the error.
     *
     * @return status code.
     */
    public int getCode() {
        return code;
    }
}
