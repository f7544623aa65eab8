package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * The type Status result.
 */
public class StatusResult {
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
