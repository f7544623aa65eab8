package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The type Errors response.
 */
public class ErrorsResponse {
    /**
     * Null when the "errors" key is absent, not an empty list.
     */
    @SerializedName("errors")
    List<ErrorItem> errors;

    /**
     * Gets errors.
     *
     * @return the errors
     */
    public List<ErrorItem> getErrors() {
        return errors;
    }
}
