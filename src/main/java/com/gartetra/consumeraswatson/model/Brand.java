/*
 * Holds brand data read by Gson: code, logo and page URLs, and two flags. The flags start false,
 * so a brand parsed from JSON without those keys reports false from checkIsBrand and
 * checkIsExcludeDisplayPromotions.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Brand implements Serializable {
    @SerializedName("code")
    private String code;
    @SerializedName("smallLogoUrl")
    private String smallLogoUrl;
    @SerializedName("brandPageUrl")
    private String brandPageUrl;
    @SerializedName("isABrand")
    private Boolean isABrand = false;
    @SerializedName("excludeDisplayPromotions")
    private Boolean excludeDisplayPromotions = false;

    public Boolean checkIsBrand(){
        return isABrand;
    }

    public Boolean checkIsExcludeDisplayPromotions(){
        return excludeDisplayPromotions;
    }

    public String getCode() {
        return this.code;
    }

    public String getSmallLogoUrl() {
        return this.smallLogoUrl;
    }

    public String getBrandPageURL() {
        return this.brandPageUrl;
    }
}
