package com.priteRia.rest.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * This is class is used as a helping class for deserialization of the xml activation details
 */
@Root(name = "DP4Mobile")
public class ActivationDetails {
    /**
     * Strict root, unlike MobileResponse: only retCode is required, and unknown attributes fail
     * the read.
     */
    @Attribute(required = true)
    private int retCode;
    @Attribute(required = false)
    private String message;
    @Attribute(required = false)
    private String serverTime;
    /**
     * Optional attributes; their getters return null when missing.
     */
    @Attribute(required = false)
    private String activationId;
    @Attribute(required = false)
    private String email;

    /**
     * Getter for retCode
     * @return retCode
     */
    public int getRetCode() {
        return retCode;
    }

    /**
     * Getter for serverTime
     * @return serverTime
     */
    public String getServerTime() {
        return serverTime;
    }

    /**
     * Getter for activationId
     * @return activationId
     */
    public String getActivationId() {
        return activationId;
    }

    /**
     * Getter for email
     * @return email
     */
    public String getEmail() {
        return email;
    }

}
