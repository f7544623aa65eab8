package com.priteRia.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * The type Otp request.
 */
public class OtpRequest {
    /**
     * The JSON keys are lower case ("codetype", "codevalue"), unlike the Java field names.
     */
    @SerializedName("codetype")
    String codeType;
    @SerializedName("codevalue")
    String codeValue;

    /**
     * Create otp otp request.
     *
     * @param codeValue the code value
     * @return the otp request
     */
    public static OtpRequest createOtp(String codeValue) {
        // Always sets the type to "OTP"; only the value comes from the caller.
        OtpRequest ret = new OtpRequest();
        ret.setCodeType("OTP");
        ret.setCodeValue(codeValue);
        return ret;
    }

    /**
     * Sets code type.
     *
     * @param codeType the code type
     */
    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    /**
     * Sets code value.
     *
     * @param codeValue the code value
     */
    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }
}
