/*
 * Gson model of one home-page product carousel. The two title parts and the product list come
 * straight from the JSON and are only read back.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One product carousel of the home page, titled in two parts.
 */
public class FendeniaNewHomeProductsResult implements Serializable {

    @SerializedName("title1")
    private String title1;

    @SerializedName("title2")
    private String title2;

    /**
     * Stays null rather than empty when the key is absent, because Gson leaves unset fields at
     * their default.
     */
    @SerializedName("products")
    private List<Product> products;

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public List<Product> getProducts() {
        return products;
    }
}
