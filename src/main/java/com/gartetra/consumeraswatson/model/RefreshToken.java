/*
 * Holds a refresh token's value and expiration, both as strings read from JSON, exposed through
 * final getters only.
 */
package com.gartetra.consumeraswatson.model;

import com.google.gson.annotations.SerializedName;

public final class RefreshToken {

    @SerializedName("expiration")
    private String expiration;

    @SerializedName("value")
    private String value;

    public final String getExpiration() {
        return expiration;
    }

    public final String getValue() {
        return value;
    }
}
