package com.priteRia.rest.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request body with user, token and device details.
 */
public class ActivationRequest {

    /**
     * Five JSON keys sent as one body; fields are left null unless their setter is called.
     */
    @SerializedName("username")
    private String username;
    @SerializedName("customerId")
    private String customerId;
    @SerializedName("tokenSerial")
    private String tokenSerial;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("deviceName")
    private String deviceName;

    /**
     * Setter for token serial
     * @param tokenSerial token serial to set
     */
    public void setTokenSerial(String tokenSerial) {
        // None of the setters check the value, so an empty or null serial is sent as given.
        this.tokenSerial = tokenSerial;
    }

    /**
     * Setter for customer id
     * @param customerId customer id to set
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Setter for username
     * @param username username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The id of the device.
     *
     * @param deviceId the device id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The name of the device.
     *
     * @param deviceName the device name
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
