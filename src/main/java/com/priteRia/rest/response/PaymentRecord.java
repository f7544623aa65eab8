package com.priteRia.rest.response;

import com.google.a.a.c_2;

/**
 * The type Payment record.
 */
public class PaymentRecord {
    /**
     * Amount is kept as text, not a number, so no rounding happens here.
     */
    @c_2(a = "msgId")
    String msgId;
    @c_2(a = "amount")
    String amount;
    @c_2(a = "currency")
    String currency;
    @c_2(a = "merchant")
    String merchant;
    @c_2(a = "maskedCard")
    String maskedCard;
    /**
     * binId is a primitive, so a missing key reads as 0 rather than null.
     */
    @c_2(a = "binId")
    long binId;

    /**
     * Gets msg id.
     *
     * @return the msg id
     */
    public String getMsgId() {
        return msgId;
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
     * Gets masked card.
     *
     * @return the masked card
     */
    public String getMaskedCard() {
        return maskedCard;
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
