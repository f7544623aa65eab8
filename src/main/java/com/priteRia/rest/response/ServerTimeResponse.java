/*
 * Reads the serverTime attribute from a DP4Mobile XML root and skips any other content because
 * strict is false.
 */
package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Serialization/deserialization class for server response
 */

@Root(name = "DP4Mobile",strict = false)
public class ServerTimeResponse {

    /**
     * Optional: stays 0 when the attribute is absent.
     */
    @SerializedName("retCode")
    @Attribute(required = false)
    private int retCode;

    /**
     * Required: parsing fails if this attribute is missing.
     */
    @Attribute(required = true)
    private String serverTime;

    /**
     *
     * @return Server time
     */
    public String getServerTime() {
        return serverTime;
    }
}
