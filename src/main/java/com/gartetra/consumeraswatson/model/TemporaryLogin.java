/*
 * Gson model of the loyalty-card login answer. All three values are read-only after parsing.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of customers/fromloyalty: the login of the card holder and, for a customer just created
 * from the card, a temporary password.
 */
public class TemporaryLogin implements Serializable {

    @SerializedName("login")
    private String login;

    @SerializedName("temporaryPassword")
    private String temporaryPassword;

    /**
     * The JSON name keeps its "is" prefix, but the field drops it. The value is false when the key
     * is missing, since Gson leaves the primitive at its default.
     */
    @SerializedName("isNewCustomer")
    private boolean newCustomer;

    public String getLogin() {
        return login;
    }

    public String getTemporaryPassword() {
        return temporaryPassword;
    }

    public boolean isNewCustomer() {
        return newCustomer;
    }
}
