package com.priteRia.rest.response;

import com.google.a.a.c_2;

/**
 * The type Activation status.
 */
public class ActivationStatus {
    /**
     * Both values come straight from the JSON and are null when their key is absent.
     */
    @c_2(a = "state")
    private String state;
    @c_2(a = "activationId")
    private String activationId;

    /**
     * Gets state.
     *
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * Gets activation id.
     *
     * @return the activation id
     */
    public String getActivationId() {
        return activationId;
    }

}
