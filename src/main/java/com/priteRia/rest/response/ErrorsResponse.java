package com.priteRia.rest.response;

import com.google.a.a.c_2;

import java.util.List;

/**
 * The type Errors response.
 */
public class ErrorsResponse {
    /**
     * Null when the "errors" key is absent, not an empty list.
     */
    @c_2(a = "errors")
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
