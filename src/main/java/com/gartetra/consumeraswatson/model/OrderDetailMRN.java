/*
 * Minimal Gson-mapped view of an order that holds only its code and total price, read through
 * final getters with no setters.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

final public class OrderDetailMRN implements Serializable {

    @SerializedName("code")
    private String code;

    @SerializedName("totalPrice")
    private Price totalPrice;

    public final String getCode() {
        return code;
    }

    public final Price getTotalPrice() {
        return totalPrice;
    }
}
