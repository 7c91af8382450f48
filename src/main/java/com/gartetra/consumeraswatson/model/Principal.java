/*
 * Gson model of the account identity. The uid and display name come from the JSON and have no
 * setters, so they stay as parsed.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The account behind a customer: its uid (the login e-mail) and display name. First and last name
 * stay with Customer, which declares them itself (Gson rejects two fields of one JSON name in a
 * class hierarchy).
 */
public class Principal implements Serializable {

    @SerializedName("uid")
    private String uid;

    @SerializedName("name")
    private String name;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
