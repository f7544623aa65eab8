/*
 * Lists error conditions and binds each one to a fixed short code string given to its constructor.
 * Callers read the code through the getter, so a report can carry the code instead of the constant
 * name. The constant list is the whole mapping, so a new condition needs a new constant with a
 * code no other constant uses.
 */
package com.d.a.a.a.b.message;

public enum ErrorCode {
    UNEXPECTED("a101"),
    FEATURE_NOT_PERMITTED("a102"),
    UNKNOWN_DATA_TYPE("a103"),
    CANNOT_GET_DATA("a104"),
    PERMISSION_NOT_GRANTED("a105"),
    CANNOT_COLLECT_DATA("a106"),
    UNKNOWN_FIELD_MAPPING("a107"),
    INVALID_JSON_SYNTAX("a108"),
    INVALID_HEARTBEAT_MESSAGE("a109"),
    INVALID_GET_DATA_MESSAGE("a110"),
    INVALID_START_COLLECT_DATA_MESSAGE("a111"),
    INVALID_LOGGING_MESSAGE("a112"),
    INVALID_FEATURES_MESSAGE("a113"),
    INVALID_MAPPING_OF_MESSAGE_TYPE_WITH_DATA_TYPE("a114"),
    UNKNOWN_FEATURE("a115"),
    INVALID_GZIP_MESSAGE("a116"),
    ALREADY_IN_PROGRESS("a117"),
    IS_DEBUG_BUILD_ERROR("a118"),
    HAS_ADB_IN_EMULATOR_ERROR("a119"),
    IS_ADB_PORT_BOUND_ERROR("a120"),
    DEBUGGER_PID_ERROR("a121"),
    DEBUGGABLE_ERROR("a122"),
    SECURE_ERROR("a123"),
    SYSTEM_PROPERTY_ERROR("a124"),
    DOES_HAVE_ANY_QEMU_DRIVER_ERROR("a125"),
    SDK_NAME_ERROR("a126"),
    IS_SUSPICIOUS_SHARED_OBJECT_IN_MEMORY_ERROR("a127"),
    MAC_ERROR("a128"),
    NET_CFG_CONTENT_ERROR("a129"),
    MISSING_COOKIES("a130"),
    STORAGE_TYPE_ERROR("a131"),
    STORAGE_STATE_ERROR("a132"),
    SIM_INFO_ERROR("a133"),
    INVALID_DIFF_MESSAGE("a134"),
    INVALID_MINIMAL_SAMPLING_PERIOD_MESSAGE("a136");

    /**
     * Set once per constant and never changed; no two constants in the list share a code.
     */
    private final String obfuscation;

    ErrorCode(String obfuscation) {
        this.obfuscation = obfuscation;
    }

    public final String getObfuscation() {
        return this.obfuscation;
    }
}
