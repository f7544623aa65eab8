package com.priteRia.rest.response;

import com.google.a.a.c_2;

/**
 * The type Token auth.
 */
public class TokenAuth {
    /**
     * Both values are null when their keys are absent.
     */
    @c_2(a = "tokenSerial")
    String tokenSerial;
    @c_2(a = "authCode")
    String authCode;

    /**
     * Gets auth code.
     *
     * @return the auth code
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * Gets token serial.
     *
     * @return the token serial
     */
    public String getTokenSerial() {
        return tokenSerial;
    }
}
