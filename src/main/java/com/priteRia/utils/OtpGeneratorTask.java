package com.priteRia.utils;

import com.priteRia.application.ApplicationClass;
import com.priteRia.storage.TokenDataHolder;
import com.priteRia.security2.PreferenceKeys;
import com.cyvevex.digipass.sdk.a_2;
import com.cyvevex.digipass.sdk.error.e_2;

public class OtpGeneratorTask {

    private byte[] keyBytes;
    private byte[] secretBytes;
    TokenDataHolder tokenHolder;
    private e_2 result;
    String serial;


    public OtpGeneratorTask() {
        result = null; //The result to return.
        tokenHolder = TokenDataHolder.getInstance();
        keyBytes = tokenHolder.getSdk().c(PreferenceKeys.svKey);
        secretBytes = tokenHolder.getSdk().c(PreferenceKeys.dvKey);
        serial = tokenHolder.getSdk().b(PreferenceKeys.timeShiftKey);
    }

    public void calculate(String input) {
        result = a_2.a(keyBytes, secretBytes, input, Long.valueOf(serial).longValue(), 1, ApplicationClass.extraConfig);
    }

    public e_2 getResult() {
        return result;
    }
}
