package com.priteRia.rest.response;

import com.google.a.a.c_2;

import java.util.List;

public class PaymentsResponse {

    /**
     * Null when the "payments" key is absent.
     */
    @c_2(a = "payments")
    List<PaymentRecord> payments;

    public List<PaymentRecord> getPayments() {
        return payments;
    }
}
