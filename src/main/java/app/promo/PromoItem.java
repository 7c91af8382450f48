/*
 * Gson fills these fields from the keys named in SerializedName, and they are only read through
 * getters. A missing key leaves its string null.
 */
package app.promo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped home header highlight (config HomeHeaderHighlights): a round tile with a title and
 * an image that opens a link, marked live while the promotion is running.
 */
public final class PromoItem implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * Only a JSON true makes the item live; an absent key reads as false.
     */
    @SerializedName("isLive")
    private boolean isLive;

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final boolean isLive() {
        return isLive;
    }
}
