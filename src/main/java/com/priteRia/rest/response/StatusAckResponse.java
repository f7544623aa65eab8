package com.priteRia.rest.response;

import com.google.a.a.c_2;

/**
 * The type Status ack response.
 */
public class StatusAckResponse {
    /**
     * Null when "status" is absent.
     */
    @c_2(a = "status")
    String status;

    /**
     * Gets status.
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }

}
