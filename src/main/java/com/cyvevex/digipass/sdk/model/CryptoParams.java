package com.cyvevex.digipass.sdk.model;

/**
 * Helper class to hold parameters related to the cryptographic operations for a challenge.
 */
public final class CryptoParams {
    /**
     * A plain mutable holder with public fields and no validation. Callers fill and read the
     * fields directly.
     */
    public boolean firstFlag;
    public boolean secondFlag;
    public byte firstCode;
    public String label;
    public boolean thirdFlag;
    public byte secondCode;
    public int firstValue;
    public int secondValue;
    public boolean fourthFlag;
    public byte thirdCode;
    public long firstCounter;
    public long secondCounter;
    public int thirdValue;
    /**
     * Both blocks are allocated at 8 bytes up front, so readers can index them without a null
     * check.
     */
    public byte[] firstBlock = new byte[8];
    public byte[] secondBlock = new byte[8];
    public ApplicationFlags applicationFlags = new ApplicationFlags();
}
