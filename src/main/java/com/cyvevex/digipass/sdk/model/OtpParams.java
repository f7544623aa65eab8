/*
 * Mutable holder of public settings for OTP generation, with no methods; callers set and read
 * fields directly, and challenge is the only field allocated at construction.
 */
package com.cyvevex.digipass.sdk.model;

/**
 * Helper class to hold parameters related to the OTP generation.
 */
public final class OtpParams {

    /**
     * Each instance gets its own 16-byte array, which does not grow, so code filling it must keep
     * within 16 bytes.
     */
    public byte[] challenge = new byte[16];
    public String otpValue;
    public boolean hexMode;
    public byte otpType;
    public byte outputLevel;
    public byte truncationBits;
    public boolean twoBlocks;
    public boolean twoBlocksOnSecond;
    public int minLength;
    public int maxLength;
    public byte method;
    public byte inputMode;
    public byte outputMode;
    public byte keyType;
    public int digits;
    public int offset;
    public boolean flagG;
    public boolean flagD;
    public boolean checkDigit;
    public boolean locked;
    public boolean slotEnabled;
    public boolean strict;
    public boolean useFallback;
    public boolean passwordRequired;
    public boolean deriveKey;
    public int rounds;
    public int exponent;
    public int modulusDigits;
    public int codeLength;
    public byte checksum;
}
