/*
 * Carries the optional parameters of a downstream message: a key list, a collect duration, a
 * heartbeat sleep and id, gzip and logging switches, a minimal sampling period, and version
 * numbers with checksums for two diff sets labelled apps and hashes. Every field is a nullable
 * boxed type declared final with a null initializer. The class has no constructor or setter, so
 * each getter can return null and callers must check before unboxing. equals, hashCode and
 * toString cover all eleven fields in the same order, so objects that are equal also have equal
 * hashes.
 */
package com.d.a.a.a.b.message;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class DownMessageArgs {
    /**
     * The getter returns this reference directly, so a caller receives the stored list instance
     * itself, not a copy.
     */
    private final List<String> downMessageArgsKeys = null;
    private final Long downMessageCollectDuration = null;
    private final String downMessageDiffChecksumApps = null;
    private final String downMessageDiffChecksumHashes = null;
    private final Integer downMessageDiffVersionApps = null;
    private final Integer downMessageDiffVersionHashes = null;
    /**
     * Boolean, not boolean, so null (no value given) is distinct from false. Unboxing a null
     * getter result, as in if (getDownMessageGzipEnabled()), throws NullPointerException.
     */
    private final Boolean downMessageGzipEnabled = null;
    private final String downMessageHeartbeatId = null;
    private final Long downMessageHeartbeatSleep = null;
    private final Boolean downMessageLoggingEnabled = null;
    private final Integer downMessageMinimalSamplingPeriod = null;

    /**
     * Compares field by field with Intrinsics.areEqual, which counts two nulls as equal. The key
     * list is compared with its own equals, which for java.util lists depends on element order.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof DownMessageArgs) && Intrinsics.areEqual(this.downMessageArgsKeys, ((DownMessageArgs) obj).downMessageArgsKeys) && Intrinsics.areEqual(this.downMessageHeartbeatSleep, ((DownMessageArgs) obj).downMessageHeartbeatSleep) && Intrinsics.areEqual(this.downMessageHeartbeatId, ((DownMessageArgs) obj).downMessageHeartbeatId) && Intrinsics.areEqual(this.downMessageGzipEnabled, ((DownMessageArgs) obj).downMessageGzipEnabled) && Intrinsics.areEqual(this.downMessageLoggingEnabled, ((DownMessageArgs) obj).downMessageLoggingEnabled) && Intrinsics.areEqual(this.downMessageCollectDuration, ((DownMessageArgs) obj).downMessageCollectDuration) && Intrinsics.areEqual(this.downMessageDiffVersionApps, ((DownMessageArgs) obj).downMessageDiffVersionApps) && Intrinsics.areEqual(this.downMessageDiffVersionHashes, ((DownMessageArgs) obj).downMessageDiffVersionHashes) && Intrinsics.areEqual(this.downMessageDiffChecksumApps, ((DownMessageArgs) obj).downMessageDiffChecksumApps) && Intrinsics.areEqual(this.downMessageDiffChecksumHashes, ((DownMessageArgs) obj).downMessageDiffChecksumHashes) && Intrinsics.areEqual(this.downMessageMinimalSamplingPeriod, ((DownMessageArgs) obj).downMessageMinimalSamplingPeriod);
        } else {
            return true;
        }
    }

    public final List<String> getDownMessageArgsKeys() {
        return this.downMessageArgsKeys;
    }

    public final Long getDownMessageCollectDuration() {
        return this.downMessageCollectDuration;
    }

    public final String getDownMessageDiffChecksumApps() {
        return this.downMessageDiffChecksumApps;
    }

    public final String getDownMessageDiffChecksumHashes() {
        return this.downMessageDiffChecksumHashes;
    }

    public final Integer getDownMessageDiffVersionApps() {
        return this.downMessageDiffVersionApps;
    }

    public final Integer getDownMessageDiffVersionHashes() {
        return this.downMessageDiffVersionHashes;
    }

    public final Boolean getDownMessageGzipEnabled() {
        return this.downMessageGzipEnabled;
    }

    public final String getDownMessageHeartbeatId() {
        return this.downMessageHeartbeatId;
    }

    public final Long getDownMessageHeartbeatSleep() {
        return this.downMessageHeartbeatSleep;
    }

    public final Boolean getDownMessageLoggingEnabled() {
        return this.downMessageLoggingEnabled;
    }

    public final Integer getDownMessageMinimalSamplingPeriod() {
        return this.downMessageMinimalSamplingPeriod;
    }

    /**
     * Folds the fields in the same order as equals: each step adds the field's hash, or 0 for
     * null, then multiplies by 31, and the last field is added without the multiply. With only
     * downMessageMinimalSamplingPeriod set to 7 and the rest null, every earlier step stays 0 and
     * the result is 7. Int arithmetic wraps silently on overflow.
     */
    public int hashCode() {
        List list = this.downMessageArgsKeys;
        int i = 0;
        int hashCode = (list != null ? list.hashCode() : 0) * 31;
        Long l = this.downMessageHeartbeatSleep;
        hashCode = (hashCode + (l != null ? l.hashCode() : 0)) * 31;
        // obj is declared as Object and reused for the three String fields. hashCode still
        // dispatches to String.hashCode, so the result matches hashing the Strings directly.
        Object obj = this.downMessageHeartbeatId;
        hashCode = (hashCode + (obj != null ? obj.hashCode() : 0)) * 31;
        Boolean bool = this.downMessageGzipEnabled;
        hashCode = (hashCode + (bool != null ? bool.hashCode() : 0)) * 31;
        bool = this.downMessageLoggingEnabled;
        hashCode = (hashCode + (bool != null ? bool.hashCode() : 0)) * 31;
        l = this.downMessageCollectDuration;
        hashCode = (hashCode + (l != null ? l.hashCode() : 0)) * 31;
        Integer num = this.downMessageDiffVersionApps;
        hashCode = (hashCode + (num != null ? num.hashCode() : 0)) * 31;
        num = this.downMessageDiffVersionHashes;
        hashCode = (hashCode + (num != null ? num.hashCode() : 0)) * 31;
        obj = this.downMessageDiffChecksumApps;
        hashCode = (hashCode + (obj != null ? obj.hashCode() : 0)) * 31;
        obj = this.downMessageDiffChecksumHashes;
        hashCode = (hashCode + (obj != null ? obj.hashCode() : 0)) * 31;
        num = this.downMessageMinimalSamplingPeriod;
        if (num != null) {
            i = num.hashCode();
        }
        return hashCode + i;
    }

    /**
     * Prints every field in the equals order, with null fields shown as "null".
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DownMessageArgs(downMessageArgsKeys=");
        stringBuilder.append(this.downMessageArgsKeys);
        stringBuilder.append(", downMessageHeartbeatSleep=");
        stringBuilder.append(this.downMessageHeartbeatSleep);
        stringBuilder.append(", downMessageHeartbeatId=");
        stringBuilder.append(this.downMessageHeartbeatId);
        stringBuilder.append(", downMessageGzipEnabled=");
        stringBuilder.append(this.downMessageGzipEnabled);
        stringBuilder.append(", downMessageLoggingEnabled=");
        stringBuilder.append(this.downMessageLoggingEnabled);
        stringBuilder.append(", downMessageCollectDuration=");
        stringBuilder.append(this.downMessageCollectDuration);
        stringBuilder.append(", downMessageDiffVersionApps=");
        stringBuilder.append(this.downMessageDiffVersionApps);
        stringBuilder.append(", downMessageDiffVersionHashes=");
        stringBuilder.append(this.downMessageDiffVersionHashes);
        stringBuilder.append(", downMessageDiffChecksumApps=");
        stringBuilder.append(this.downMessageDiffChecksumApps);
        stringBuilder.append(", downMessageDiffChecksumHashes=");
        stringBuilder.append(this.downMessageDiffChecksumHashes);
        stringBuilder.append(", downMessageMinimalSamplingPeriod=");
        stringBuilder.append(this.downMessageMinimalSamplingPeriod);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
