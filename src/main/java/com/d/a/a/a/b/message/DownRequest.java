/*
 * Wraps a list of DownMessage objects. equals and hashCode delegate to that list, so two requests
 * match only when they hold equal messages in the same order, and a null list hashes to 0.
 */
package com.d.a.a.a.b.message;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class DownRequest {
    private List<DownMessage> downMessages;

    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof DownRequest) && Intrinsics.areEqual(this.downMessages, ((DownRequest) obj).downMessages);
        } else {
            return true;
        }
    }

    public final List<DownMessage> getDownMessages() {
        return this.downMessages;
    }

    public int hashCode() {
        List list = this.downMessages;
        return list != null ? list.hashCode() : 0;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DownRequest(downMessages=");
        stringBuilder.append(this.downMessages);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
