package com.priteRia.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request that carries a ds code.
 */
public class DsCodeRequest {
    /**
     * The JSON key "dscode" is all lower case.
     */
    @SerializedName("dscode")
    String dscode;

    /**
     * Sets dscode.
     *
     * @param dscode the ds code
     */
    public void setDsCode(String dscode) {
        this.dscode = dscode;
    }

    /**
     * Creates new instance of DsCodeRequest.
     *
     */
    public static DsCodeRequest create(String dscode) {
        // Factory that sets only the code; null is passed through unchanged.
        DsCodeRequest ret = new DsCodeRequest();
        ret.setDsCode(dscode);
        return ret;
    }
}
