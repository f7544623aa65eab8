/*
 * Computes a challenge-based one-time password from the activation data that TokenDataHolder
 * stores. The constructor reads the sv and dv byte arrays and the time-shift string once, so
 * TokenDataHolder.init and activation must have happened first. calculate then passes them with
 * the challenges to DigipassFacade and keeps the PairError result for getResult.
 */
package com.priteRia.utils;

import com.priteRia.application.ApplicationClass;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.security2.PreferenceKeys;
import com.cyvevex.digipass.sdk.DigipassFacade;
import com.cyvevex.digipass.sdk.error.PairError;

public class OtpCalculator {

    TokenDataHolder tokenHolder;
    private byte[] keyBytes;
    private byte[] secretBytes;
    private PairError result;
    String serial;

    public OtpCalculator() {
        tokenHolder = TokenDataHolder.getInstance();
        keyBytes = tokenHolder.getSdk().getBytes(PreferenceKeys.svKey);
        secretBytes = tokenHolder.getSdk().getBytes(PreferenceKeys.dvKey);
        serial = tokenHolder.getSdk().getString(PreferenceKeys.timeShiftKey);
    }

    public void calculate(String otherInput, String[] input) {
        // Strips commas and dots from the first challenge in place, so '1,250.00' becomes
        // '125000', and the caller's array changes too.
        input[0] = input[0].replace(",", "");
        input[0] = input[0].replace(".", "");
        // The serial field holds the stored time-shift text. Long.valueOf throws
        // NumberFormatException here if that value is null or not numeric.
        result = DigipassFacade.createOtpWithChallengesFromString(keyBytes, secretBytes, input, otherInput, Long.valueOf(serial).longValue(), 2, ApplicationClass.extraConfig);
    }

    public PairError getResult() {
        return result;
    }
}
