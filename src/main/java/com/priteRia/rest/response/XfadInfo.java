package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;

/**
 * This class is used as a helping class for deserialization of the xml activation details
 */
public class XfadInfo {
    /**
     * Optional attribute, filled only through the constructor below.
     */
    @SerializedName("xfad")
    @Attribute(required = false)
    private String xfad;

    /**
     * Getter for xfad
     * @return xfad
     */
    public String getXfad() {
        return xfad;
    }

    /**
     * xml attribute bind
     * @param activationId concrete attribute to bind to the class
     */
    public XfadInfo(@Attribute(name = "xfad") String activationId) {
        // Attribute value bound by the XML reader; it may be null when the attribute is missing.
        this.xfad = activationId;
    }
}
