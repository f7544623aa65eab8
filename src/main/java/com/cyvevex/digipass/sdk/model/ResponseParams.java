package com.cyvevex.digipass.sdk.model;

/**
 * Helper class to hold parameters related to the response.
 */
public final class ResponseParams {
    /**
     * A mutable holder with public fields only.
     */
    public byte status;
    public byte retries;
    public byte type;
    public byte version;
    public byte algo;
    public boolean strict;
    public byte flags;
    public boolean padding;
    public boolean verified;
    public byte keySize;
    public byte rounds;
    public byte responseMode;
    public byte phase;
    public byte level;
    public byte sequenceNumber;
    public boolean enabled;
    public boolean keysReady;
    public boolean useSuffix;
    public boolean derived;
    /**
     * The array sizes are fixed at construction: one 4-byte block and twelve 16-byte blocks. Code
     * that copies into these blocks must respect those sizes.
     */
    public byte[] result = new byte[4];
    public byte[] keyB = new byte[16];
    public byte[] key = new byte[16];
    public byte[] keyD = new byte[16];
    public byte[] altKey = new byte[16];
    public byte[] specialKey = new byte[16];
    public byte[] encryptedSpecialKey = new byte[16];
    public byte[] seed = new byte[16];
    public byte[] iv = new byte[16];
    public byte[] mac = new byte[16];
    public byte[] hash = new byte[16];
    public byte[] salt = new byte[16];
    public byte[] sessionKey = new byte[16];
}
