/*
 * Holds one country entry read from JSON by Gson: a country code, a numeric id and a display
 * label. Two instances are equal when all three fields are equal.
 */
package com.fendenia.marionnaudfrance.application.config;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class Country2 {
    @SerializedName("countryCode")
    private String countryCode;

    /**
     * EBillingConfig compares this id with its defaultCountryId to choose between the default and
     * the foreign rule list, so the id is not a list position.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("label")
    private String label;

    public final String getCountryCode() {
        return this.countryCode;
    }

    public final int getId() {
        return this.id;
    }

    public final String getLabel() {
        return this.label;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof Country2))
            return false;

        Country2 country = (Country2) other;

        if (!Objects.equals(this.countryCode, country.countryCode))
            return false;

        if (this.id != country.id)
            return false;

        if (!Objects.equals(this.label, country.label))
            return false;

        return true;
    }

    /**
     * Combines the fields in the same order that equals compares them, with the usual factor of
     * 31, so equal countries give equal hashes.
     */
    @Override
    public int hashCode() { return (this.countryCode.hashCode() * 31 + this.id) * 31 + this.label.hashCode(); }

    @Override
    public String toString() { return "Country(countryCode=" + this.countryCode + ", id=" + this.id + ", label=" + this.label + ')'; }
}
