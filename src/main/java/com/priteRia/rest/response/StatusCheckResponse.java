package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * The type Status check response.
 */
public class StatusCheckResponse {
    /**
     * Null when "status" is absent.
     */
    @SerializedName("status")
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
