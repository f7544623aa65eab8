/*
 * Mutable holder of public settings for the cryptographic operations on a challenge, with no
 * methods, so callers read and write each field directly.
 */
package com.cyvevex.digipass.sdk.model;

/**
 * Helper class to hold parameters related to the cryptographic operations for a challenge.
 */
public final class CryptoParams {
    public boolean pinEnabled;
    public boolean otpEnabled;
    public byte pinLength;
    public String applicationName;
    public boolean challengeEnabled;
    public byte outputFormat;
    public int responseLength;
    public int hostCodeLength;
    public boolean syncEnabled;
    public boolean checkDigit;
    public boolean doubleLength;
    public byte retryCount;
    public byte algorithm;
    public long eventCounter;
    public long startTime;
    public long endTime;
    public long lastUse;
    public int timeWindow;
    /**
     * Each instance allocates its own 8-byte key and iv arrays, so code copying into them must
     * stay within 8 bytes.
     */
    public byte[] key = new byte[8];
    public byte[] iv = new byte[8];
    public ApplicationFlags session = new ApplicationFlags();
}
