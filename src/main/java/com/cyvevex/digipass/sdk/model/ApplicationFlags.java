/*
 * Plain holder with no logic of its own. DigipassLoader.readOptions fills every field from six
 * option bytes, and writeOptions packs them back into the DV. On writing, the option word is
 * rebuilt from the 28 booleans and digits, not from otpType. A change therefore takes effect
 * through those fields, while otpType still shows the word as it was last read.
 */
package com.cyvevex.digipass.sdk.model;

/**
 * The options of one application slot, which the engine reads as {@code slot.session}.
 * DigipassLoader decodes them from the slot's option bytes: the booleans are bits of the option
 * word {@link #otpType}, the other values sit in the bytes before it (see DigipassLoader).
 */
public final class ApplicationFlags {
    // option word bits 0 to 27, in this order
    public boolean timeBased;
    public boolean eventBased;
    public boolean dateMode;
    public boolean hourOnly;
    public boolean hotpMode;
    public boolean sha256Mode;
    public boolean aesMode;
    public boolean tripleDes;
    public boolean extraEncryption;
    public boolean foldResult;
    public boolean cmacMode;
    public boolean chainedData;
    public boolean dataInHighHalf;
    public boolean dataInLowHalf;
    public boolean descriptorMode;
    public boolean inputLow;
    public boolean inputHigh;
    public boolean timeDigitShown;
    public boolean eventDigitShown;
    public boolean scoreEnabled;
    public boolean outputMode;
    public boolean inputMode;
    public boolean restricted;
    public boolean hexMode;
    public boolean slotEnabled;
    public boolean hidden;
    public boolean forced;
    public boolean offset;
    // option word bits 28 to 31
    public long digits;
    /**
     * Each numeric field fills a fixed bit width in the option bytes: digits, timeStep,
     * padHighNibble and padLowNibble 0 to 15, dataType 0 to 3, separatorLength and challenge 0 or
     * 1. writeOptions masks each value to its width, so larger values lose their high bits.
     */
    public long timeStep;
    public long dataType;
    public long separatorLength;
    public long padLowNibble;
    public long padHighNibble;
    public byte challenge;
    /** The 4 option bytes as stored, big-endian. */
    public byte[] otpType = new byte[4];
}
