package com.cyvevex.digipass.sdk.model;

/**
 * Helper class to hold parameters related to the response.
 */
public final class ResponseParams {
    /**
     * A mutable holder with public fields only.
     */
    public byte firstCode;
    public byte secondCode;
    public byte thirdCode;
    public byte fourthCode;
    public byte fifthCode;
    public boolean firstFlag;
    public byte sixthCode;
    public boolean secondFlag;
    public boolean thirdFlag;
    public byte seventhCode;
    public byte eighthCode;
    public byte ninthCode;
    public boolean fourthFlag;
    /**
     * The array sizes are fixed at construction: one 4-byte block and eight 16-byte blocks. Code
     * that copies into these blocks must respect those sizes.
     */
    public byte[] shortBlock = new byte[4];
    public byte[] firstBlock = new byte[16];
    public byte[] secondBlock = new byte[16];
    public byte[] thirdBlock = new byte[16];
    public byte[] fourthBlock = new byte[16];
    public byte[] fifthBlock = new byte[16];
    public byte[] sixthBlock = new byte[16];
    public byte[] seventhBlock = new byte[16];
    public byte[] eighthBlock = new byte[16];
}
