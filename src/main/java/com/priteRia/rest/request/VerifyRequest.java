package com.priteRia.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * The type verify request.
 */
public class VerifyRequest {
    /**
     * The JSON keys are lower case ("codevalue", "codetype").
     */
    @SerializedName("codevalue")
    String codeValue;
    @SerializedName("codetype")
    String codeType;

    /**
     * Create verify verify reuest.
     *
     * @param codeValue the code value
     * @return the verify request
     */
    public static VerifyRequest createVerify(String codeValue) {
        // Same shape as OtpRequest but the type is always "VERIFY".
        VerifyRequest ret = new VerifyRequest();
        ret.setCodeValue(codeValue);
        ret.setCodeType("VERIFY");
        return ret;
    }

    /**
     * Sets code value.
     *
     * @param codeValue the code value
     */
    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    /**
     * Sets code type.
     *
     * @param codeType the code type
     */
    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }
}
