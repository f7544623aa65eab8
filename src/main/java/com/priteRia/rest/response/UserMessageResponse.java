package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * The type User message response.
 */
public class UserMessageResponse {
    /**
     * Both keys may be absent, giving null from the getters.
     */
    @SerializedName("status")
    String status;
    @SerializedName("userMessage")
    String userMessage;

    /**
     * Gets user message.
     *
     * @return the user message
     */
    public String getUserMessage() {
        return userMessage;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }
}
