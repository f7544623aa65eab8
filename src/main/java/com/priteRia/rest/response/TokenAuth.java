package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * The type Token auth.
 */
public class TokenAuth {
    /**
     * Both values are null when their keys are absent.
     */
    @SerializedName("tokenSerial")
    String tokenSerial;
    @SerializedName("authCode")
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
