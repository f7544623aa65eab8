/*
 * Holds one downstream message: a raw type code string, an optional DownMessageArgs payload and an
 * optional callback id. All three fields are nullable, and the class exposes only getters. equals,
 * hashCode and toString all cover the same three fields, so messages with equal values behave as
 * one in sets and map keys.
 */
package com.d.a.a.a.b.message;

import kotlin.jvm.internal.Intrinsics;

public final class DownMessage {
    private DownMessageArgs downMessageArgs;
    private Long downMessageCallbackId;
    private String downMessageType;

    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof DownMessage) && Intrinsics.areEqual(this.downMessageType, ((DownMessage) obj).downMessageType) && Intrinsics.areEqual(this.downMessageArgs, ((DownMessage) obj).downMessageArgs) && Intrinsics.areEqual(this.downMessageCallbackId, ((DownMessage) obj).downMessageCallbackId);
        } else {
            return true;
        }
    }

    public final DownMessageArgs getDownMessageArgs() {
        return this.downMessageArgs;
    }

    public final Long getDownMessageCallbackId() {
        return this.downMessageCallbackId;
    }

    public final String getDownMessageType() {
        return this.downMessageType;
    }

    /**
     * Combines the three fields with the 31 multiplier, counting a null field as 0. With type
     * null, args null and id 5, the result is (0*31+0)*31+5 = 5.
     */
    public int hashCode() {
        String str = this.downMessageType;
        int i = 0;
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        DownMessageArgs downMessageArgs = this.downMessageArgs;
        hashCode = (hashCode + (downMessageArgs != null ? downMessageArgs.hashCode() : 0)) * 31;
        Long l = this.downMessageCallbackId;
        if (l != null) {
            i = l.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DownMessage(downMessageType=");
        stringBuilder.append(this.downMessageType);
        stringBuilder.append(", downMessageArgs=");
        stringBuilder.append(this.downMessageArgs);
        stringBuilder.append(", downMessageCallbackId=");
        stringBuilder.append(this.downMessageCallbackId);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
