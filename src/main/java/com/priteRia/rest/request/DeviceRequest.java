package com.priteRia.rest.request;

/**
 * The type Device request.
 */
public class DeviceRequest {

    /**
     * Field names match the JSON keys; the setters return this so calls can be chained.
     */
    @com.google.gson.annotations.SerializedName("deviceId")
    private String deviceId;
    @com.google.gson.annotations.SerializedName("tokenSerial")
    private String tokenSerial;
    @com.google.gson.annotations.SerializedName("deviceName")
    private String deviceName;

    /**
     * Sets device id.
     *
     * @param deviceId the device id
     * @return this request
     */
    public DeviceRequest setDeviceId(String deviceId) {
        // Null is kept as given; no check is made on any field.
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Sets token serial.
     *
     * @param tokenSerial the token serial
     * @return this request
     */
    public DeviceRequest setTokenSerial(String tokenSerial) {
        this.tokenSerial = tokenSerial;
        return this;
    }

    /**
     * Sets device name.
     *
     * @param deviceName the device name
     * @return this request
     */
    public DeviceRequest setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }
}
