/*
 * Holds one page of product search results with facets, sort options, an optional keyword redirect
 * link and the Pagination block. It answers paging questions from that block. All list fields
 * start empty, and setProducts can replace the result list.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;
import com.gartetra.consumeraswatson.model.facets.Facet;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductsPagination implements Serializable {

    /**
     * One sort option offered by the server. selected is a Boolean, so it can be null when the key
     * is missing.
     */
    public static class Sort implements Serializable {

        @SerializedName("code")
        private String code;

        @SerializedName("name")
        private String name;

        @SerializedName("selected")
        private Boolean selected;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public Boolean getSelected() {
            return selected;
        }
    }

    @SerializedName("facets")
    private ArrayList<Facet> facets = new ArrayList<>();

    @SerializedName("keywordRedirectUrl")
    private String keywordRedirectUrl;

    @SerializedName("pagination")
    private Pagination pagination;

    @SerializedName("results")
    private ArrayList<Product> results = new ArrayList<>();

    @SerializedName("sorts")
    private ArrayList<Sort> sorts = new ArrayList<>();

    /**
     * Returns false when the Pagination block is missing. Otherwise pages count from zero:
     * currentPage 0 with numberOfPages 1 gives false, and currentPage 0 with numberOfPages 2 gives
     * true. Both values must be set, since they are unboxed.
     */
    public boolean checkIfHasMoreData() {

        if (pagination == null) {
            return false;
        }

        return pagination.getCurrentPage() + 1 < pagination.getNumberOfPages();
    }

    /**
     * Reads through pagination without a null check, so it needs the Pagination block present with
     * currentPage set; getNumberOfPages has the same requirement for its own value.
     */
    public int getCurrentPage() {

        return pagination.getCurrentPage();
    }

    public ArrayList<Facet> getFacets() {

        return facets;
    }

    public String getKeywordRedirectUrl() {
        return keywordRedirectUrl;
    }

    public int getNumberOfPages() {

        return pagination.getNumberOfPages();
    }

    public Pagination getPagination() {

        return pagination;
    }

    public ArrayList<Product> getProducts() {

        return results;
    }

    public ArrayList<Sort> getSorts() {
        return sorts;
    }

    /**
     * Replaces the list reference; getProducts afterwards returns the passed list itself.
     */
    public void setProducts(ArrayList<Product> products) {

        results = products;
    }

    /**
     * Unboxes the Integer total into an int, so a response must carry totalNumberOfResults before
     * this is called.
     */
    public int totalNumberOfResults() {

        return pagination.getTotalNumberOfResults();
    }
}
