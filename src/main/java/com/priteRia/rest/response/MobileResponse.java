package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This is class is used as a helping class for deserialization of the xml activation details
 */
@Root(name = "DP4Mobile",strict = false)
public class MobileResponse {

    /**
     * Fields carry both JSON and XML bindings, so one class serves either format.
     */
    @SerializedName("retCode")
    @Attribute
    private int retCode;
    @SerializedName("message")
    @Attribute
    private String message;
    /**
     * Optional in the XML, so serverTime may be null.
     */
    @SerializedName("serverTime")
    @Attribute(required = false)
    private String serverTime;

    /**
     * Optional element; getActivation returns null when it is absent.
     */
    @SerializedName("Activation")
    @Element(required = false,name = "Activation")
    private XfadInfo Activation;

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
     * Getter for the activation element
     * @return Activation
     */
    public XfadInfo getActivation() {
        return Activation;
    }


}
