package com.priteRia.rest.response;

import com.google.a.a.c_2;

/**
 * The type User message response.
 */
public class UserMessageResponse {
    /**
     * Both keys may be absent, giving null from the getters.
     */
    @c_2(a = "status")
    String status;
    @c_2(a="userMessage")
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
