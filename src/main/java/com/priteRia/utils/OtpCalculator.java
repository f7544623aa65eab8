package com.priteRia.utils;

import com.priteRia.application.ApplicationClass;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.security2.PreferenceKeys;
import com.cyvevex.digipass.sdk.a_2;
import com.cyvevex.digipass.sdk.error.e_2;

/**
 * Reads the key material and the time-shift value from TokenDataHolder once, at construction, so
 * that holder must already be initialised.
 */
public class OtpCalculator {

    TokenDataHolder tokenHolder;
    private byte[] keyBytes;
    private byte[] secretBytes;
    private e_2 result;
    String serial;

    public OtpCalculator() {
        tokenHolder = TokenDataHolder.getInstance();
        keyBytes = tokenHolder.getSdk().c(PreferenceKeys.svKey);
        secretBytes = tokenHolder.getSdk().c(PreferenceKeys.dvKey);
        serial = tokenHolder.getSdk().b(PreferenceKeys.timeShiftKey);
    }

    /**
     * Strips ',' and '.' from the first input in place, so the caller's array changes; example:
     * "1,234.50" becomes "123450".
     */
    public void calculate(String otherInput, String[] input) {
        input[0] = input[0].replace(",", "");
        input[0] = input[0].replace(".", "");
        // Throws NumberFormatException if the stored time-shift is not a number.
        result = a_2.a(keyBytes, secretBytes, input, otherInput, Long.valueOf(serial).longValue(), 2, ApplicationClass.extraConfig);
    }

    public e_2 getResult() {
        return result;
    }
}
