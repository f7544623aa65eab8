package com.d.a.a.a.b.message;

public enum MessageField {
    UNKNOWN(""),
    CLIENT("d1"),
    SDK_VERSION("d2"),
    SCREEN_ID("d3"),
    HEARTBEAT_ID("d4"),
    LOGIN_USER_NAME("d5"),
    LOGIN_SUCCESS("d6"),
    TRANSACTION_INITIATOR("d7"),
    TRANSACTION_TARGET_NAME("d8"),
    TRANSACTION_TARGET_COUNTRY("d9"),
    TRANSACTION_SUBJECT_AMOUNT("d10"),
    TRANSACTION_SUBJECT_CURRENCY("d11"),
    TRANSACTION_VARIABLE_SYMBOL("d12"),
    TRANSACTION_SPECIFIC_SYMBOL("d13"),
    TRANSACTION_CONSTANT_SYMBOL("d14"),
    TRANSACTION_NOTE("d15"),
    TRANSACTION_MESSAGE("d16"),
    TRANSACTION_EXPRESS("d17"),
    TRANSACTION_ACTION_ID("d18"),
    TRANSACTION_TIME("d19"),
    /**
     * Codes run from "d1" to "d20", and no two constants share one.
     */
    START_ENCRYPTING("d20");

    private final String obfuscation;

    private MessageField(String obfuscation) {
        this.obfuscation = obfuscation;
    }

    public final String getObfuscation() {
        return this.obfuscation;
    }
}
