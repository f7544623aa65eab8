/*
 * Enumerates downstream message types, each with a short code and an integer priority taken from
 * the nested Priority enum. A Lookup companion resolves a code to a type. Unlike the DataType
 * lookup, it never returns null: an unmatched code resolves to UNKNOWN, whose priority is
 * Integer.MAX_VALUE.
 */
package com.d.a.a.a.b.message;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum DownMessageType {
    UNKNOWN("", Priority.UNDEFINED.getValue()),
    GET_DATA("a1", Priority.DATA.getValue()),
    HEARTBEAT("a2", Priority.PERIODIC.getValue()),
    START_COLLECT_DATA("a5", Priority.DATA.getValue()),
    GZIP("a6", Priority.CONFIGURATION.getValue()),
    LOGGING("a7", Priority.CONFIGURATION.getValue()),
    INVALIDATE_HASHES("a9", Priority.REFRESH.getValue()),
    FEATURES("a10", Priority.CONFIGURATION.getValue()),
    DIFF("a14", Priority.CONFIGURATION.getValue()),
    MINIMAL_SAMPLING_PERIOD("a16", Priority.CONFIGURATION.getValue()),
    DEINIT("a13", Priority.CONFIGURATION.getValue());
    
    public static final Lookup Companion = new Lookup(null);
    private final String obfuscation;
    /**
     * Stored as the plain int from Priority.getValue(), so the Priority constant itself is not
     * kept. GZIP, LOGGING, FEATURES, DIFF, MINIMAL_SAMPLING_PERIOD and DEINIT all hold 1, and
     * GET_DATA and START_COLLECT_DATA both hold 4, so priority alone does not tell those types
     * apart.
     */
    private final int priority;

    public static final class Lookup {
        // The marker parameter is never used.
        public Lookup(DefaultConstructorMarker marker) {
        }

        // Falls back to UNKNOWN when no type carries the given obfuscation.
        public final DownMessageType findByObfuscation(String str) {
            // A null code is rejected here instead of mapping to UNKNOWN.
            Intrinsics.checkParameterIsNotNull(str, "obfuscation");
            DownMessageType[] values = DownMessageType.values();
            int length = values.length;
            int i = 0;
            DownMessageType found = null;
            while (i < length) {
                DownMessageType candidate = values[i];
                if (Intrinsics.areEqual(candidate.getObfuscation(), str)) {
                    found = candidate;
                    break;
                }
                i++;
            }
            return found == null ? DownMessageType.UNKNOWN : found;
        }
    }

    /**
     * Values rise from CONFIGURATION at 1 to DATA at 4. UNDEFINED sits at Integer.MAX_VALUE, so it
     * compares above every other level.
     */
    public enum Priority {
        CONFIGURATION(1),
        PERIODIC(2),
        REFRESH(3),
        DATA(4),
        UNDEFINED(Integer.MAX_VALUE);
        
        private final int value;

        private Priority(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    private DownMessageType(String obfuscation, int priority) {
        this.obfuscation = obfuscation;
        this.priority = priority;
    }

    public final String getObfuscation() {
        return this.obfuscation;
    }

    public final int getPriority() {
        return this.priority;
    }
}
