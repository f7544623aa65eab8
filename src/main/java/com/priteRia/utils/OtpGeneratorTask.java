/*
 * Computes a response-only one-time password from a single input string, using the same stored sv,
 * dv and time-shift values as OtpCalculator, read once in the constructor. calculate replaces
 * result with the PairError from DigipassFacade.createOtpFromString, and getResult returns null
 * until calculate runs.
 */
package com.priteRia.utils;

import com.priteRia.application.ApplicationClass;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.security2.PreferenceKeys;
import com.cyvevex.digipass.sdk.DigipassFacade;
import com.cyvevex.digipass.sdk.error.PairError;

public class OtpGeneratorTask {

    private byte[] keyBytes;
    private byte[] secretBytes;
    TokenDataHolder tokenHolder;
    private PairError result;
    String serial;


    public OtpGeneratorTask() {
        result = null; //The result to return.
        tokenHolder = TokenDataHolder.getInstance();
        keyBytes = tokenHolder.getSdk().getBytes(PreferenceKeys.svKey);
        secretBytes = tokenHolder.getSdk().getBytes(PreferenceKeys.dvKey);
        serial = tokenHolder.getSdk().getString(PreferenceKeys.timeShiftKey);
    }

    public void calculate(String input) {
        result = DigipassFacade.createOtpFromString(keyBytes, secretBytes, input, Long.valueOf(serial).longValue(), 1, ApplicationClass.extraConfig);
    }

    public PairError getResult() {
        return result;
    }
}
