/*
 * Models a stock lookup response read with Gson. It holds a list of features, and each feature's
 * properties pair a store (name and distance as text) with its stock, which lists per-product
 * stock entries. Callers walk from features through properties to store and stock and then
 * productStocks. Only the top-level list has a default, so any nested object, list or text may be
 * null when absent from the JSON. Both quantity levels turn a missing number into 0 in their
 * getters.
 */
package com.gartetra.consumeraswatson.model.superdrug;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class StockFeatureResponse {

    /**
     * Starts as an empty list so an absent "features" key gives no features instead of null; an
     * explicit JSON null still replaces it.
     */
    @SerializedName("features")
    private final List<Feature> features = CollectionsKt.emptyList();

    public final List<Feature> getFeatures() {
        return this.features;
    }

    public static final class Feature {

        @SerializedName("properties")
        private Properties properties;

        public final Properties getProperties() {
            return this.properties;
        }
    }

    public static final class Properties {

        @SerializedName("store")
        private Store store;

        @SerializedName("stock")
        private Stock stock;

        public final Stock getStock() {
            return this.stock;
        }

        public final Store getStore() {
            return this.store;
        }
    }

    public static final class Store {

        /**
         * Distance is kept as text exactly as received; nothing here parses it into a number.
         */
        @SerializedName("distance")
        private String distance;

        @SerializedName("storeName")
        private String storeName;

        public final String getDistance() {
            return this.distance;
        }

        public final String getStoreName() {
            return this.storeName;
        }
    }

    public static final class Stock {

        @SerializedName("availableQuantity")
        private Integer availableQuantity;

        @SerializedName("requestedQuantity")
        private Integer requestedQuantity;

        @SerializedName("productStocks")
        private List<ProductStock> productStocks;

        @SerializedName("basketStatus")
        private String basketStatus;

        /**
         * Falls back to 0 when the quantity is missing, e.g. a stock of {"requestedQuantity":2}
         * gives available 0 and requested 2.
         */
        public final Integer getAvailableQuantity() {
            Integer num = this.availableQuantity;
            return num == null ? Integer.valueOf(0) : num;
        }

        public final String getBasketStatus() {
            return this.basketStatus;
        }

        /**
         * May be null; list and text fields get no fallback, unlike the quantities.
         */
        public final List<ProductStock> getProductStocks() {
            return this.productStocks;
        }

        public final Integer getRequestedQuantity() {
            Integer num = this.requestedQuantity;
            return num == null ? Integer.valueOf(0) : num;
        }
    }

    /**
     * Per-product entry inside a store's stock, with the same quantity fields and the same 0
     * fallback as Stock.
     */
    public static final class ProductStock {

        @SerializedName("availableQuantity")
        private Integer availableQuantity;

        @SerializedName("requestedQuantity")
        private Integer requestedQuantity;

        @SerializedName("image")
        private String image;

        @SerializedName("inStoreStockStatus")
        private String inStoreStockStatus;

        @SerializedName("inStoreStockMessage")
        private String inStoreStockMessage;

        @SerializedName("itemStatus")
        private String itemStatus;

        @SerializedName("stockMessage")
        private String stockMessage;

        @SerializedName("productName")
        private String productName;

        /**
         * Returns 0 rather than null when the JSON omits the value, so callers can compare without
         * a null check.
         */
        public final Integer getAvailableQuantity() {
            Integer num = this.availableQuantity;
            return num == null ? Integer.valueOf(0) : num;
        }

        public final String getImage() {
            return this.image;
        }

        public final String getInStoreStockMessage() {
            return this.inStoreStockMessage;
        }

        public final String getInStoreStockStatus() {
            return this.inStoreStockStatus;
        }

        public final String getItemStatus() {
            return this.itemStatus;
        }

        public final String getProductName() {
            return this.productName;
        }

        public final Integer getRequestedQuantity() {
            Integer num = this.requestedQuantity;
            return num == null ? Integer.valueOf(0) : num;
        }

        public final String getStockMessage() {
            return this.stockMessage;
        }
    }
}
