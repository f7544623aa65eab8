/*
 * Bundles what one request sends: outgoing messages, callback replies, errors and a timestamp.
 * refreshTimestamp stamps the current time and returns the same object so calls can be chained.
 * Equality and hash ignore the timestamp, so a request compares equal before and after a refresh.
 */
package com.d.a.a.a.b.message;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class UpRequest {
    private final List<UpMessage> upMessages;
    private final List<CallbackResponse> responses;
    private final List<ErrorResponse> errors;
    /**
     * Not final, because refreshTimestamp overwrites it in place.
     */
    private long timestamp;

    public final List<UpMessage> getUpMessages() {
        return this.upMessages;
    }

    public final UpRequest refreshTimestamp() {
        this.timestamp = System.currentTimeMillis();
        return this;
    }

    public final int hashCode() {
        // Each list hash is offset by 31 and multiplied into the running value. With three empty
        // lists (hash 1 each) the steps give 32 * 17 = 544, then 32 * 544 = 17408, then 32 * 17408
        // = 557056.
        int result = (this.upMessages.hashCode() + 31) * 17;
        result = (this.responses.hashCode() + 31) * result;
        return (this.errors.hashCode() + 31) * result;
    }

    public final boolean equals(Object o) {
        boolean isEqual = false;
        // Returns false for null, true for the same instance, false for another type; otherwise
        // all three lists must be equal.
        if(o != null) {
            if(this != o) {
                if(!(o instanceof UpRequest)) {
                    return isEqual;
                }

                UpRequest other = (UpRequest)o;
                if(!Intrinsics.areEqual(other.upMessages, this.upMessages) || !Intrinsics.areEqual(other.responses, this.responses) || !Intrinsics.areEqual(other.errors, this.errors)) {
                    return isEqual;
                }
            }

            isEqual = true;
        }

        return isEqual;
    }

    public final String toString() {
        return "UpRequest(upMessages=" + this.upMessages + ", responses=" + this.responses + ", errors=" + this.errors + ", timestamp=" + this.timestamp + ")";
    }

    public UpRequest(List upMessages, List responses, List errors, long timestamp, int defaultsMask) {
        Intrinsics.checkParameterIsNotNull(upMessages, "upMessages");
        Intrinsics.checkParameterIsNotNull(responses, "responses");
        Intrinsics.checkParameterIsNotNull(errors, "errors");
        // Bit 8 of the mask means no timestamp was given
        if((defaultsMask & 8) != 0) {
            // -1 stays until refreshTimestamp writes the current time in milliseconds.
            timestamp = -1L;
        }

        this.upMessages = upMessages;
        this.responses = responses;
        this.errors = errors;
        this.timestamp = timestamp;
    }
}
