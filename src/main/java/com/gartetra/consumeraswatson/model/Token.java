/*
 * Holds an auth token that may arrive in either of two JSON shapes: camelCase fields or snake_case
 * OAuth-style fields. The getters for the value and the token type read the camelCase field first
 * and fall back to the snake_case field when it is empty.
 */
package com.gartetra.consumeraswatson.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public final class Token {

    public final String getExpiration() {
        return expiration;
    }

    public final RefreshToken getRefreshtoken() {
        return refreshtoken;
    }

    public final String getTokenType() {
        return !TextUtils.isEmpty(tokenType) ? tokenType : type;
    }

    public final String getValue() {
        return !TextUtils.isEmpty(value) ? value : accessToken;
    }

    /**
     * Writes both fields, so getValue returns the new value whichever JSON shape the token came
     * from.
     */
    public final void setValue(String value) {
        this.value = value;
        accessToken = value;
    }

    @SerializedName("expiration")
    private String expiration;
    @SerializedName("tokenType")
    private String tokenType;
    @SerializedName("refreshToken")
    private RefreshToken refreshtoken;
    @SerializedName("value")
    private String value;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("token_type")
    private String type;
    @SerializedName("expires_in")
    private Long expiresIn;
}
