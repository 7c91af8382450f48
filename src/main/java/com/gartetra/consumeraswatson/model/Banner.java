/*
 * Maps one banner slide from JSON through Gson: the link sits under "banner", and the image sits
 * one level deeper under "banner" and then "media". The public getters reach through the two
 * private inner classes and return null when any level is missing. The slide title comes from
 * "slideTitle", and categoryId can also be set after parsing.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Banner implements Serializable {
    @SerializedName("banner")
    private BannerComponent component;
    @SerializedName("slideTitle")
    private String title;
    /**
     * Has no key annotation, so Gson reads it from "categoryId"; the setter lets callers fill it
     * in later.
     */
    private String categoryId;

    public String getLinkUrl() {
        return component != null ?
                component.getLinkUrl() : null;
    }

    public String getImageUrl() {
        return component != null ?
                component.getImageUrl() : null;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    private class BannerComponent implements Serializable {
        @SerializedName("urlLink")
        private String linkURLString;
        private BannerMedia media;

        public String getLinkUrl() {
            return linkURLString;
        }

        /**
         * Returns the "url" of the media object, or null when no media object was parsed.
         */
        public String getImageUrl() {
            return media != null ?
                    media.getImageURLString() : null;
        }
    }

    private class BannerMedia implements Serializable {

        @SerializedName("url")
        private String imageURLString;

        public String getImageURLString() {
            return imageURLString;
        }
    }

}
