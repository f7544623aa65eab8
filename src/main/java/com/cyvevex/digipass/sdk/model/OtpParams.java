package com.cyvevex.digipass.sdk.model;

/**
 * Helper class to hold parameters related to the OTP generation.
 */
public final class OtpParams {

    /**
     * The challenge buffer starts at 16 bytes. Every other field starts at its Java default: null,
     * false or zero.
     */
    public byte[] challenge = new byte[16];
    public String otpValue;
    public boolean flagS;
    public byte otpType;
    public byte codeU;
    public byte codeV;
    public boolean flagW;
    public boolean flagN;
    public int interval;
    public byte hashAlgo;
    public byte inputMode;
    public byte outputMode;
    public byte keyType;
    public int digits;
    public int offset;
    public boolean flagG;
    public boolean flagD;
    public boolean flagP;
    public boolean flagR;
    public boolean flagT;
    public boolean flagQ;
    public boolean flagO;
    public byte checksum;
}
