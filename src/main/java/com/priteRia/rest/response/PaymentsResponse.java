/*
 * Gson model holding the records parsed from the "payments" JSON array.
 */
package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentsResponse {

    @SerializedName("payments")
    List<PaymentRecord> payments;

    public List<PaymentRecord> getPayments() {
        // Null when the field is absent.
        return payments;
    }
}
