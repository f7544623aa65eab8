package com.priteRia.rest.response;

import com.priteRia.model.SignDetails;
import com.google.gson.annotations.SerializedName;

/**
 * Response class describing Payment details response from the server
 */
public class PaymentDetailsResponse {
    /**
     * paymentDetails is null when the "paymentdetails" key is absent.
     */
    @SerializedName("status")
    String status;
    @SerializedName("paymentdetails")
    SignDetails paymentDetails;

    /**
     * Getter for status
     * @return status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Getter for SignDetails
     * @return paymentDetails
     */
    public SignDetails getPaymentDetails() {
        return paymentDetails;
    }
}
