/*
 * Pairs an amount with a currency code; fromDollars fixes the currency to USD.
 */
package com.priteRia.security.common

data class TransactionSubject(

    val amount: Double,

    val currency: String

) {

    companion object {
        @JvmStatic
        fun fromDollars(amount: Double) = TransactionSubject(amount = amount, currency = "USD")
    }
}
