package com.priteRia.rest.response;

import com.google.a.a.c_2;

/**
 * The type Error item.
 */
public class ErrorItem {
    /**
     * Null when "error" is absent.
     */
    @c_2(a = "error")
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
