package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * The type Activation status.
 */
public class ActivationStatus {
    /**
     * Both values come straight from the JSON and are null when their key is absent.
     */
    @SerializedName("state")
    private String state;
    @SerializedName("activationId")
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
