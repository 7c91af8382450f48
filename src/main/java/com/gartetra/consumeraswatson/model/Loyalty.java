/*
 * Gson model of a loyalty card: its number, point balance, tier name and the date the tier began.
 * Tier name and start date can be replaced after parsing.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Loyalty card of the customer (customers/current/loyalty, and the "loyalty" object inside the
 * customer).
 */
public class Loyalty implements Serializable {

    @SerializedName("cardNumber")
    private String cardNumber;

    /**
     * Boxed, so a missing balance stays null instead of reading as zero points. Callers must check
     * for null before unboxing.
     */
    @SerializedName("points")
    private Integer points;

    @SerializedName("tierName")
    private String tierName;

    /**
     * Converted to a Date by Gson's date handling; null when absent.
     */
    @SerializedName("tierStartDate")
    private Date tierStartDate;

    public String getCardNumber() {
        return cardNumber;
    }

    public Integer getPoints() {
        return points;
    }

    public String getTierName() {
        return tierName;
    }

    public void setTierName(String tierName) {
        this.tierName = tierName;
    }

    public Date getTierStartDate() {
        return tierStartDate;
    }

    public void setTierStartDate(Date tierStartDate) {
        this.tierStartDate = tierStartDate;
    }
}
