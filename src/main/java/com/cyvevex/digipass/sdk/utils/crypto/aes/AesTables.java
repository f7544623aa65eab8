/*
 * Each method allocates new zeroed arrays on every call, so round buffers are never shared between
 * calls; each has 4 × 4 cells of 1, 4 or 16 bytes.
 */
package com.cyvevex.digipass.sdk.utils.crypto.aes;

/**
 * Working buffers of the table-driven AES rounds.
 */
final class AesTables {

    private AesTables() {
    }

    /** The 4x4 state. */
    static byte[][] newState() {
        return new byte[4][4];
    }

    /** Four partial values per state cell. */
    static byte[][][] newColumns() {
        return new byte[4][4][4];
    }

    /** Sixteen partial values per state cell. */
    static byte[][][] newWideColumns() {
        return new byte[4][4][16];
    }
}
