/*
 * Gson fills the three fields from JSON keys of the same names. The app only reads them back, as
 * there are no setters.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * The daily-offer slot of the home page: a banner and the end of the offer for the countdown.
 */
public class DailyOffersData implements Serializable {

    @SerializedName("mobileBannerUrl")
    private String mobileBannerUrl;

    /**
     * Gson's date handling converts this to a Date; it stays null when the key is absent.
     */
    @SerializedName("endDate")
    private Date endDate;

    /**
     * Kept as the raw string from the server; nothing here turns it into a colour.
     */
    @SerializedName("countdownBackgroundColor")
    private String countdownBackgroundColor;

    public String getMobileBannerUrl() {
        return mobileBannerUrl;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getCountdownBackgroundColor() {
        return countdownBackgroundColor;
    }
}
