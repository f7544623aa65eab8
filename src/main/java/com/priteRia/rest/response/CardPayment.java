package com.priteRia.rest.response;

import com.google.a.a.c_2;

/**
 * The type Card payment.
 */
public class CardPayment {
    /**
     * Amount stays a string; the other text fields are null when absent.
     */
    @c_2(a = "cardId")
    String cardId;
    @c_2(a = "amount")
    String amount;
    @c_2(a = "currency")
    String currency;
    @c_2(a = "merchant")
    String merchant;
    /**
     * Missing binId reads as 0.
     */
    @c_2(a = "binId")
    long binId;

    /**
     * Gets card id.
     *
     * @return the card id
     */
    public String getCardId() {
        return cardId;
    }

    /**
     * Gets amount.
     *
     * @return the amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Gets currency.
     *
     * @return the currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Gets merchant.
     *
     * @return the merchant
     */
    public String getMerchant() {
        return merchant;
    }

    /**
     * Gets bin id.
     *
     * @return the bin id
     */
    public long getBinId() {
        return binId;
    }

}
