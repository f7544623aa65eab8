package com.priteRia.rest.response;

import com.priteRia.rest.response.common.LocalizedMessage;
import com.priteRia.rest.response.common.UpdateInfo;
import com.google.gson.annotations.SerializedName;

/**
 *  The type Config response
 */
public class ConfigResponse {
    /**
     * Either part may be null when the server leaves it out.
     */
    @SerializedName("update")
    UpdateInfo update;
    @SerializedName("maintenance")
    LocalizedMessage maintenance;

    /**
     * Getter for UpdateInfo
     * @return update
     */
    public UpdateInfo getUpdate() {
        return update;
    }

    /**
     * Getter for LocalizedMessage
     * @return maintenance
     */
    public LocalizedMessage getMaintenance() {
        return maintenance;
    }
}
