/*
 * Represents one row of an order history list as parsed by Gson, with code, placement date, item
 * count, delivery address, localized and coded status, and three forms of the total. The status
 * object is held as a string map, and getOrderStatusCode returns its codeLowerCase entry or null,
 * as OrderDetail does.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class OrderHistory implements Serializable {

    /**
     * Bound as a string, so an item count needs parsing before any arithmetic.
     */
    @SerializedName("articlesNumber")
    private String articlesNumber;

    @SerializedName("code")
    private String code;

    @SerializedName("consignmentStatusCode")
    private String consignmentStatusCode;

    @SerializedName("deliveryAddress")
    private Address deliveryAddress;

    @SerializedName("statusDisplay")
    private String localizedStatus;

    /**
     * Bound to the JSON key placed and kept as the raw string; no date parsing happens here.
     */
    @SerializedName("placed")
    private String orderDate;

    @SerializedName("status")
    private HashMap<String, String> orderStatusCode = new HashMap<>();

    /**
     * The total comes from three keys: totalPricePriceData and total as Price objects, and
     * totalPrice as a bare Float that is null when absent.
     */
    @SerializedName("totalPricePriceData")
    private Price price;

    @SerializedName("total")
    private Price total;

    @SerializedName("totalPrice")
    private Float totalPrice;

    public String getArticlesNumber() {
        return articlesNumber;
    }

    public String getCode() {
        return code;
    }

    public String getConsignmentStatusCode() {
        return consignmentStatusCode;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getLocalizedStatus() {
        return localizedStatus;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderStatusCode() {
        if (!orderStatusCode.containsKey("codeLowerCase") ) {
            return null;
        }
        return orderStatusCode.get("codeLowerCase");
    }

    public Price getPrice() {
        return price;
    }

    public Price getTotal() {
        return total;
    }

    public Float getTotalPrice() {
        return totalPrice;
    }
}
