/*
 * Gson model of the marketing consents, with public fields that are read and written directly.
 * Promotions come from two sources, external and internal, over three channels each. Separate
 * flags cover the magazine, personalised recommendations and social media.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The customer's marketing consents ("mktNotificationData"). personalPromoReceivingType is "MAIL",
 * "EMAIL" or empty.
 */
public class MarketingNotificationData implements Serializable {

    @SerializedName("personalPromoReceivingType")
    public String personalPromoReceivingType;

    /**
     * Primitive flags stay false when their key is missing from the JSON, so an absent consent
     * reads as refused.
     */
    @SerializedName("acceptsExternalPromotionsBySMS")
    public boolean acceptsExternalPromotionsBySMS;

    @SerializedName("acceptsExternalPromotionsByEMail")
    public boolean acceptsExternalPromotionsByEMail;

    @SerializedName("acceptsExternalPromotionsByStandardMail")
    public boolean acceptsExternalPromotionsByStandardMail;

    /**
     * The contact-preferences test asserts this flag and the internal e-mail flag once the form is
     * saved.
     */
    @SerializedName("acceptsInternalPromotionsBySMS")
    public boolean acceptsInternalPromotionsBySMS;

    @SerializedName("acceptsInternalPromotionsByEMail")
    public boolean acceptsInternalPromotionsByEMail;

    @SerializedName("acceptsInternalPromotionsByStandardMail")
    public boolean acceptsInternalPromotionsByStandardMail;

    @SerializedName("byMagazine")
    public boolean byMagazine;

    @SerializedName("personalizedRecommendations")
    public boolean personalizedRecommendations;

    @SerializedName("socialMediaMarketing")
    public boolean socialMediaMarketing;
}
