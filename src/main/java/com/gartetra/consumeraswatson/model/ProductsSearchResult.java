/*
 * Holds a product search response as parsed by Gson, made up of the product list, its Pagination
 * block and a keyword redirect link, with no paging logic of its own.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductsSearchResult {

    @SerializedName("keywordRedirectUrl")
    private String keywordRedirectUrl;

    @SerializedName("pagination")
    private Pagination pagination;

    /**
     * Starts empty, and because the class has an implicit no-argument constructor, it stays empty
     * when results is absent.
     */
    @SerializedName("results")
    private ArrayList<Product> products = new ArrayList<Product>();

    public String getKeywordRedirectUrl() {
        return keywordRedirectUrl;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }
}
