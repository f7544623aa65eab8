package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * The type Payment record.
 */
public class PaymentRecord {
    /**
     * Amount is kept as text, not a number, so no rounding happens here.
     */
    @SerializedName("msgId")
    String msgId;
    @SerializedName("amount")
    String amount;
    @SerializedName("currency")
    String currency;
    @SerializedName("merchant")
    String merchant;
    @SerializedName("maskedCard")
    String maskedCard;
    /**
     * binId is a primitive, so a missing key reads as 0 rather than null.
     */
    @SerializedName("binId")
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
