/*
 * Gson model of one image: the server's URL, format, type and alt text. The URL and alt text can
 * be replaced after parsing; format and type are read-only.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A product, swatch or store image. format tells its use ("product", "zoom", "externalvideo"...),
 * imageType its group ("PRIMARY", "GALLERY").
 */
public class Image implements Serializable {

    @SerializedName("url")
    private String url;

    /**
     * Callers compare this with strings like those listed above to pick an image for a use. The
     * class itself never checks the value.
     */
    @SerializedName("format")
    private String format;

    @SerializedName("imageType")
    private String imageType;

    @SerializedName("altText")
    private String altText;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public String getImageType() {
        return imageType;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }
}
