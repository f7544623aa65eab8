package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * The type Error item.
 */
public class ErrorItem {
    /**
     * Null when "error" is absent.
     */
    @SerializedName("error")
    String error;

    /**
     * Gets error.
     *
     * @return the error
     */
    public String getError() {
        return error;
    }
}
