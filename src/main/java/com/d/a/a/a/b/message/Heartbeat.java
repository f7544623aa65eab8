/*
 * Carries a heartbeat with a time and an id, and turns it into an outgoing UpMessage of the
 * heartbeat type. Only the id goes into that message. The time stays local but still counts in
 * equality, hashing and toString.
 */
package com.d.a.a.a.b.message;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import com.sdk.mobile.android.internal.data.scan.UpMessageProvider;

public final class Heartbeat implements UpMessageProvider {
    private final long time;
    private final String id;

    public Heartbeat(long time, String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        this.time = time;
        this.id = id;
    }

    /**
     * Builds a message with a single argument keyed by the heartbeat-id field code. A null id
     * cannot reach this point because the constructor rejects it.
     */
    @Override
    public UpMessage toUpMessage() {
        return new UpMessage(MessageType.HEARTBEAT.getObfuscation(), CollectionsKt.listOf((new UpMessageArg(MessageField.HEARTBEAT_ID.getObfuscation(), this.id))));
    }

    public final String getId() {
        return this.id;
    }

    public final long getTime() {
        return this.time;
    }

    public String toString() {
        return "Heartbeat(time=" + this.time + ", id=" + this.id + ")";
    }

    public int hashCode() {
        long time = this.time;
        // Uses the same long folding as Long.hashCode: time 5 gives 5, which is then multiplied by
        // 31 and added to the id's hash.
        return (int)(time ^ time >>> 32) * 31 + (this.id != null?this.id.hashCode():0);
    }

    public boolean equals(Object o) {
        if(this != o) {
            if(o instanceof Heartbeat) {
                Heartbeat other = (Heartbeat)o;
                if(this.time == other.time && Intrinsics.areEqual(this.id, other.id)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
