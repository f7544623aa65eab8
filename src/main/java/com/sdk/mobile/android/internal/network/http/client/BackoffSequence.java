/*
 * Computes a retry delay by multiplying the base once per attempt: base 100, multiplier 2 and
 * attempt 3 give 800, or 500 when maxDelayMs is 500.
 */
package com.sdk.mobile.android.internal.network.http.client;

/**
 * Exponential backoff: attempt n waits baseDelayMs * multiplier^n, capped at maxDelayMs when that
 * is positive (0 means no cap).
 */
public final class BackoffSequence {
    private final long baseDelayMs;
    private final long maxDelayMs;
    private final int multiplier;

    public BackoffSequence(long baseDelayMs, long maxDelayMs, int multiplier) {
        this.baseDelayMs = baseDelayMs;
        this.maxDelayMs = maxDelayMs;
        this.multiplier = multiplier;
    }

    public long nextDelay(int attempt) {
        long delay = baseDelayMs;
        // Multiplying stops once delay reaches Long.MAX_VALUE / multiplier, so it never overflows;
        // an attempt of 0 or less returns the base delay.
        for (int i = 0; i < attempt && delay < Long.MAX_VALUE / multiplier; i++) {
            delay *= multiplier;
        }
        return maxDelayMs > 0 ? Math.min(delay, maxDelayMs) : delay;
    }
}
