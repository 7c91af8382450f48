/*
 * Maps a banner from JSON through Gson, like Banner, except that the title comes from "name" and
 * the image comes from "mobileMedia" instead of "media". getLinkUrl and getImageUrl walk banner,
 * then urlLink, and banner, then mobileMedia, then url, returning null at whichever level is
 * absent.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerNew implements Serializable {
    @SerializedName("name")
    private String title;
    @SerializedName("banner")
    private BannerComponent component;
    private String categoryId;

    public String getLinkUrl() {
        return component != null ? component.getLinkUrl() : null;
    }

    public String getImageUrl() {
        return component != null ? component.getImageUrl() : null;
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

        /**
         * The image is taken from the "mobileMedia" object nested under "banner".
         */
        @SerializedName("mobileMedia")
        private BannerMedia media;

        public String getLinkUrl() {
            return linkURLString;
        }

        public String getImageUrl() {
            return media != null ? media.getImageURLString() : null;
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
