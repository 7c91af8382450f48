/*
 * Holds an amount with its ISO 4217 currency code and a formatted string from the server, and
 * builds a display text from them. The text is formatted locally first and falls back to the
 * formatted string.
 */
package com.gartetra.consumeraswatson.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Currency;

public class Price implements Serializable {

    @SerializedName("formattedValue")
    private String formattedValue;

    private String priceType;

    @SerializedName("currencyIso")
    private String currencyISO;

    private Double value;

    /**
     * Sets only value and currency; formattedValue and priceType stay null.
     */
    public Price(Double value, String currencyISO) {
        this.value = value;
        this.currencyISO = currencyISO;
    }

    /**
     * Currency.getInstance throws for a null currency code and for a code the platform does not
     * know.
     */
    public Currency getCurrency() {
        Currency instance = Currency.getInstance(currencyISO);
        return instance;
    }

    public String getCurrencyIso() {
        return currencyISO;
    }

    /**
     * Formats to two decimals followed by a space and the currency symbol, using the default
     * locale for both the separator and the symbol. For example, 12.5 with EUR gives "12.50 €" in
     * a locale that shows EUR as €. If the lookup or formatting throws, the stored formattedValue
     * is returned, or "" when that is null or empty.
     */
    public String getFormattedDescription() {
        try {
            String string = String.format("%.2f " + getCurrency().getSymbol(), getValue());
            return string;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TextUtils.isEmpty(formattedValue) ? "" : formattedValue;
    }

    public String getFormattedValue() {
        return formattedValue;
    }

    public String getPriceType() {
        return priceType;
    }

    public Double getValue() {
        return value;
    }
}
