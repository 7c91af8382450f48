/*
 * Holds one personal promotion offer parsed by Gson. It carries activation and redemption
 * counters, validity and expiration dates, day and hour countdowns, and a nested PromotionData
 * with display texts and image links. Only activated and read have setters, so every other value
 * comes from parsing. getPromotionImage picks the image link to show from PromotionData.
 */
package com.gartetra.consumeraswatson.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class PersonalPromotion implements Serializable {

    /**
     * Changed locally by setActivated; the counters below are not updated along with it.
     */
    @SerializedName("activated")
    private boolean activated;

    /**
     * The counters here are primitives, so each reads 0 when its key is missing.
     */
    @SerializedName("activationLimit")
    private int activationLimit;

    @SerializedName("activationRequired")
    private boolean activationRequired;

    @SerializedName("amountActivations")
    private int amountActivations;

    /**
     * Countdown values are taken as sent, and nothing here derives them from expirationDate.
     */
    @SerializedName("daysLeft")
    private int daysLeft;

    @SerializedName("description")
    private String description;

    @SerializedName("expirationDate")
    private Date expirationDate;

    @SerializedName("expirationNotification")
    private boolean expirationNotification;

    @SerializedName("hoursLeft")
    private int hoursLeft;

    @SerializedName("igcPromotionData")
    private PromotionData igcPromotionData;

    @SerializedName("maximumRedemptions")
    private int maximumRedemptions;

    @SerializedName("number")
    private String number;

    @SerializedName("rank")
    private int rank;

    @SerializedName("redeemed")
    private boolean redeemed;

    @SerializedName("redemptions")
    private int redemptions;

    @SerializedName("startDate")
    private Date startDate;

    @SerializedName("validFrom")
    private Date validFrom;

    @SerializedName("validTo")
    private Date validTo;

    private boolean read;

    public int getActivationLimit() {
        return activationLimit;
    }

    public int getAmountActivations() {
        return amountActivations;
    }

    /**
     * Exposes igcPromotionData under the shorter name getData. It can be null, which
     * getPromotionImage guards against.
     */
    public PromotionData getData() {
        return igcPromotionData;
    }

    public int getDaysLeft() {
        return daysLeft;
    }

    public String getDescription() {
        return description;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public int getHoursLeft() {
        return hoursLeft;
    }

    public int getMaximumRedemptions() {
        return maximumRedemptions;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Prefers the expanded image over the tile image. For example, with expandedImageUrl empty and
     * tileImageUrl set, the tile link is returned. Returns null when there is no PromotionData or
     * when both links are null or empty.
     */
    public String getPromotionImage() {

        if (getData() != null) {
            if (getData().getExpandedImageUrl() != null && !TextUtils.isEmpty(getData().getExpandedImageUrl())) {
                return getData().getExpandedImageUrl();
            } else if (getData().getTileImageUrl() != null && !TextUtils.isEmpty(getData().getTileImageUrl())) {
                return getData().getTileImageUrl();
            }
        }
        return null;
    }

    public int getRank() {
        return rank;
    }

    public int getRedemptions() {
        return redemptions;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isActivationRequired() {
        return activationRequired;
    }

    public boolean isExpirationNotification() {
        return expirationNotification;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isRedeemed() {
        return redeemed;
    }
    /**
     * Only flips the local flag; amountActivations and activationLimit keep their parsed values.
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * A static nested class, unlike the inner classes of OrderDetail, so it holds no reference to
     * an enclosing PersonalPromotion.
     */
    public static class PromotionData implements Serializable {

        @SerializedName("description")
        private String description;

        @SerializedName("expandedImageUrl")
        private String expandedImageUrl;

        @SerializedName("legalText")
        private String legalText;

        @SerializedName("longTooltipDescription")
        private String longTooltipDescription;

        @SerializedName("missedOffer")
        private boolean missedOffer;

        /**
         * Declared as an int, so the JSON must carry a number here. A non-numeric promoCode makes
         * Gson fail the whole parse, while promoValue is kept as a string.
         */
        @SerializedName("promoCode")
        private int promoCode;

        @SerializedName("promoType")
        private String promoType;

        @SerializedName("promoValue")
        private String promoValue;

        @SerializedName("smallPromoImageUrl")
        private String smallPromoImageUrl;

        @SerializedName("tileImageUrl")
        private String tileImageUrl;

        public String getDescription() {
            return description;
        }

        public String getExpandedImageUrl() {
            return expandedImageUrl;
        }

        public String getLegalText() {
            return legalText;
        }

        public String getLongTooltipDescription() {
            return longTooltipDescription;
        }

        public boolean isMissedOffer() {
            return missedOffer;
        }

        public int getPromoCode() {
            return promoCode;
        }

        public String getPromoType() {
            return promoType;
        }

        public String getPromoValue() {
            return promoValue;
        }

        public String getSmallPromoImageUrl() {
            return smallPromoImageUrl;
        }

        public String getTileImageUrl() {
            return tileImageUrl;
        }

    }
}
