package com.priteRia.rest.response;

import com.google.gson.annotations.SerializedName;

/**
 * The type Card payment.
 */
public class CardPayment {
    /**
     * Amount stays a string; the other text fields are null when absent.
     */
    @SerializedName("cardId")
    String cardId;
    @SerializedName("amount")
    String amount;
    @SerializedName("currency")
    String currency;
    @SerializedName("merchant")
    String merchant;
    /**
     * Missing binId reads as 0.
     */
    @SerializedName("binId")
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
